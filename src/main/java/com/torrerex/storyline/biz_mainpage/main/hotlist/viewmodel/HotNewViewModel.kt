/*
 * Keeps the newest hot-video list from VideoRepository in a Compose snapshot list and a loading
 * flag for the UI. requestList starts one collection at a time in viewModelScope and swaps in each
 * emitted list.
 */
package com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import repository.VideoRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class HotNewViewModel constructor(
    private val repository: VideoRepository = VideoRepository()
) : ViewModel() {

    /**
     * Exposed directly instead of through a getter, so callers can read it and can also mutate it.
     */
    val stateList = mutableStateListOf<HotVideoItem>()

    var stateLoading by mutableStateOf(false)

    private val isLoading get() = stateLoading
    private fun loading(state: Boolean) {
        stateLoading = state
    }

    fun requestList() {
        if (isLoading) return
        loading(true)
        viewModelScope.launch {
            repository
                .hotNewList()
                .catch {
                    // keep the loading state briefly before clearing it on failure
                    delay(1000)
                    loading(false)
                }
                .collect { list ->
                    stateList.clear()
                    stateList.addAll(list)
                    // The flag goes false after the first emission, so a new requestList can start
                    // even if this flow is still emitting.
                    loading(false)
                }
        }
    }
}
