/*
 * On a flow failure, empties the view model's hot recommendation list so no items from an earlier
 * emission remain. The exception itself is dropped.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import kotlinx.coroutines.flow.FlowCollector

class HotRecommendErrorHandler(
    private val viewModel: SearchRecommendViewModel
) : suspend (FlowCollector<List<HotVideoItem>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<HotVideoItem>>, e: Throwable) {
        viewModel.hotRecommendStateList.clear()
    }
}
