/*
 * Holds Compose state for the monthly chart. requestList guards on stateLoading, collects
 * getMonthlyChart in viewModelScope and swaps each emitted list into stateList.
 */
package com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import repository.VideoRepository
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class MonthlyChartViewModel(private val repository: VideoRepository = VideoRepository()) :
    ViewModel() {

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
            //月榜
            repository.getMonthlyChart()
                .catch {
                    // An upstream error clears the flag at once and leaves stateList as it was, so
                    // the next requestList can retry immediately.
                    loading(false)
                }
                .collect {
                    // Clearing first makes each emission replace the list rather than append to
                    // it.
                    stateList.clear()
                    stateList.addAll(it)
                    loading(false)
                }
        }
    }
}
