/*
 * Holds the paged search results for one keyword as Compose state for a UI to observe. requestList
 * resets to the first page and replaces the list, while loadList appends the next page. Both share
 * the page counter and the stateLoadDone flag, and each blocks re-entry with its own loading flag.
 * requestList also records an analytics event on both success and error.
 */
package com.torrerex.storyline.biz_mainpage.main.search.result

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.main.search.recommend.SearchRecommendActivity

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class SearchResultViewModel(val keyword: String, private val repository: SearchResultRepository = SearchResultRepository()) : ViewModel() {

    /**
     * The last page requested: requestList sets it to 1, and loadList raises it before each
     * request.
     */
    private var page = 1

    val stateList = mutableStateListOf<ShortVideoVO>()
    var stateRequestLoading by mutableStateOf(false)
    var stateLoadLoading by mutableStateOf(false)
    var stateLoadDone by mutableStateOf(false)

    fun loadList() {
        // Skips while a page is loading, or after a page has added nothing new; only requestList
        // clears stateLoadDone.
        if (stateLoadLoading || stateLoadDone) return
        stateLoadLoading = true
        viewModelScope.launch {
            // page is advanced before the request and rolled back on error, so a failed page is
            // requested again on the next call.
            repository.getResultListData(key = keyword, page = ++page, pageSize = 10).catch {
                page--
                stateLoadLoading = false
            }.collect {
                // keep only results not already in the list
                val hset = stateList.map { d -> d.oneId }.toHashSet()
                val temp = it.distinctBy { d -> d.oneId }.filter { d -> !hset.contains(d.oneId) }
                stateList.addAll(temp)
                // An empty or all-duplicate page ends paging; for example, ten items already in
                // the list set stateLoadDone to true.
                stateLoadDone = temp.isEmpty()
                stateLoadLoading = false
            }
        }
    }

    fun requestList() {
        if (stateRequestLoading) return
        stateRequestLoading = true
        viewModelScope.launch {
            page = 1
            stateLoadDone = false
            repository.getResultListData(key = keyword, page = page, pageSize = 10).catch {
                // On error the current list is kept, only the flag is cleared, and the event
                // reports no result.
                stateRequestLoading = false
                OneTrackAnalytics.track(
                    "search", mapOf(
                        "search_session" to SearchRecommendActivity.searchSession(),
                        "content" to keyword,
                        "is_have_search_api_result" to false
                    )
                )
            }.collect {
                // Duplicate oneIds within the first page are dropped before the page replaces the
                // old list entirely.
                val thisFetch = it.distinctBy { d -> d.oneId }
                stateList.clear()
                stateList.addAll(thisFetch)
                stateRequestLoading = false
                OneTrackAnalytics.track(
                    "search", mapOf(
                        "search_session" to SearchRecommendActivity.searchSession(),
                        "content" to keyword,
                        "is_have_search_api_result" to thisFetch.any { d -> d.source == 0 }
                    )
                )
            }
        }
    }
}
