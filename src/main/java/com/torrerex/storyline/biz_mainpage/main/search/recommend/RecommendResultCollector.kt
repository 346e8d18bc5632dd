/*
 * Wraps each recommended short video in a SearchResult typed by whether it has a vertical poster.
 * It orders the results by that type, replaces the view model's recommendation list, then ends
 * loading.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.storyline.base_data.search.SearchResult
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import kotlinx.coroutines.flow.FlowCollector

class RecommendResultCollector(
    private val viewModel: SearchRecommendViewModel
) : FlowCollector<List<ShortVideoVO>> {
    override suspend fun emit(value: List<ShortVideoVO>) {
        viewModel.recommendStateList.clear()
        val newList = value
            .map {
                SearchResult(
                    // items without a vertical poster get type 2, the others type 1
                    if (it.vertPoster == null) {
                        2
                    } else {
                        1
                    },
                    it
                )
            }
            .sortedWith(SearchResultTypeComparator())
        viewModel.recommendStateList.addAll(newList)
        viewModel.recommendStateLoading.value = false
    }
}
