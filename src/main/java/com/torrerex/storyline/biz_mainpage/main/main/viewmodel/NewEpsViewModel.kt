/*
 * Holds a paged list of home items as Compose state, plus loading flags the UI can observe.
 * requestList reloads page 1 with 9 items and replaces the list. loadList appends the next page of
 * 10 items until an empty page marks the end. Both launch a coroutine in viewModelScope that
 * collects the repository flow, and their flags make repeated calls return early while a request
 * is running.
 */
package com.torrerex.storyline.biz_mainpage.main.main.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrerex.storyline.biz_mainpage.main.main.MainRepository
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class NewEpsViewModel(private val repository: MainRepository=MainRepository()) :ViewModel(){
    private var page = 1
    val stateList = mutableStateListOf<HomeListItem>()
    var stateRequestLoading by mutableStateOf(false)
    var stateLoadLoading by mutableStateOf(false)
    var stateLoadDone by mutableStateOf(false)

    fun loadList() {
        // Appends are ignored while one is running, or once an empty page has set stateLoadDone.
        if (stateLoadLoading) return
        if (stateLoadDone) return
        stateLoadLoading = true
        viewModelScope.launch {
            // The page number advances before the request and is rolled back when the request
            // fails, so the next call asks for that page again.
            page++
            repository
                .requestNew(page, 10)
                .catch {
                    page--
                    delay(1000)
                    stateLoadLoading = false
                }
                .collect {
                    stateList.addAll(it)
                    stateLoadLoading = false
                    // An empty page blocks further loadList calls until requestList receives a
                    // non-empty page.
                    stateLoadDone = it.isEmpty()
                }
        }
    }


    fun requestList() {
        if (stateRequestLoading) return
        stateRequestLoading = true
        viewModelScope.launch {
            // After this reset, the next loadList asks for page 2.
            page=1
            repository
                .requestNew(page, 9)
                .catch {
                    delay(1000)
                    stateRequestLoading = false
                }
                .collect {
                    // The list is cleared only when data arrives, so old items stay shown during
                    // the request and after a failure.
                    stateList.clear()
                    stateList.addAll(it)
                    stateRequestLoading = false
                    stateLoadDone = it.isEmpty()
                }
        }
    }
}
