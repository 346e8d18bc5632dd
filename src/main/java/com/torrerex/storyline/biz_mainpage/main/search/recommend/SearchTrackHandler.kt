/*
 * On a failed search, ends request loading and still sends the same search analytics event as
 * SearchTrackCollector, with the result flag fixed to false. The result list is not cleared.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import kotlinx.coroutines.flow.FlowCollector

class SearchTrackHandler(
    private val viewModel: SearchRecommendViewModel,
    private val keyword: String
) : suspend (FlowCollector<List<ShortVideoVO>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<ShortVideoVO>>, e: Throwable) {
        viewModel.stateRequestLoading = false
        OneTrackAnalytics.track(
            "search",
            mapOf(
                "search_session" to SearchRecommendActivity.searchSession(),
                "content" to keyword,
                "is_have_search_api_result" to false
            )
        )
    }
}
