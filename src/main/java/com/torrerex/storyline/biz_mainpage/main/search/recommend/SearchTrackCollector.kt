/*
 * Takes a search response and keeps the first item for each oneId. It replaces the view model's
 * result list, ends request loading, then sends a search analytics event.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import kotlinx.coroutines.flow.FlowCollector

class SearchTrackCollector(
    private val viewModel: SearchRecommendViewModel,
    private val keyword: String
) : FlowCollector<List<ShortVideoVO>> {
    override suspend fun emit(value: List<ShortVideoVO>) {
        val newList = value.distinctBy { it.oneId }
        viewModel.stateList.clear()
        viewModel.stateList.addAll(newList)
        viewModel.stateRequestLoading = false
        // The event flag is true only if at least one kept item has source 0.
        val searchApiResult = newList.find { it.source == 0 }
        OneTrackAnalytics.track(
            "search",
            mapOf(
                "search_session" to SearchRecommendActivity.searchSession(),
                "content" to keyword,
                "is_have_search_api_result" to (searchApiResult != null)
            )
        )
    }
}
