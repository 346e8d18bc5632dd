/*
 * Replaces the view model's hot recommendation list with each emitted list of hot video items.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import kotlinx.coroutines.flow.FlowCollector

class HotRecommendCollector(
    private val viewModel: SearchRecommendViewModel
) : FlowCollector<List<HotVideoItem>> {
    override suspend fun emit(value: List<HotVideoItem>) {
        // Clearing first makes each emission replace the list rather than append to it.
        viewModel.hotRecommendStateList.clear()
        viewModel.hotRecommendStateList.addAll(value)
    }
}
