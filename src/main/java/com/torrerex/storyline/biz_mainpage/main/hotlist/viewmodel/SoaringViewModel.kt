/*
 * Backs the soaring list with Compose state. stateList holds the latest HotVideoItem list from
 * getSoaringList, and stateLoading both drives the UI and blocks overlapping requests.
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

class SoaringViewModel(private val repository: VideoRepository = VideoRepository()) : ViewModel() {
    val stateList = mutableStateListOf<HotVideoItem>()
    var stateLoading by mutableStateOf(false)
    private val isLoading get() = stateLoading
    private fun loading(state: Boolean) {
        stateLoading = state
    }

    fun requestList() {
        // This is checked before launching, so repeated calls while loading start no extra
        // coroutine.
        if (isLoading) return
        loading(true)
        viewModelScope.launch {
            repository.getSoaringList()
                .catch {
                    // The one-second delay keeps stateLoading true after an error, which holds off
                    // retries; the existing list is kept.
                    delay(1000)
                    loading(false)
                }
                .collect {
                    stateList.clear()
                    stateList.addAll(it)
                    // The flag is cleared on each emission, so a new request may start once the
                    // first list arrives.
                    loading(false)
                }
        }
    }
}
