/*
 * Fills Compose state with HotVideoItem entries from the repository's hot list flow. requestList
 * sets stateLoading, then collects in viewModelScope. Each emission replaces stateList, and an
 * upstream error only resets the flag.
 */
package com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import repository.VideoRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class HotViewModel(private val repository: VideoRepository = VideoRepository()) : ViewModel() {

    val stateList = mutableStateListOf<HotVideoItem>()
    var stateLoading by mutableStateOf(false)
    private val isLoading get() = stateLoading
    private fun loading(state: Boolean) {
        stateLoading = state
    }

    fun requestList() {
        // Calls made while the flag is set return at once, so no second collector starts.
        if (isLoading) return
        loading(true)
        viewModelScope.launch {
            repository.getHotList()
                .catch {
                    // After a failure the flag stays true for one more second, so retries in that
                    // window are ignored.
                    delay(1000)
                    loading(false)
                }
                .collect {
                    stateList.clear()
                    stateList.addAll(it)
                    loading(false)
                }
        }
    }


}
