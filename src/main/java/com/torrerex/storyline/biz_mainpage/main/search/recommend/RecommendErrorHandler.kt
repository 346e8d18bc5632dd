/*
 * On a flow failure, empties the recommendation list and sets its loading value to false. This
 * matches the end state RecommendResultCollector reaches for an empty emission.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import kotlinx.coroutines.flow.FlowCollector

class RecommendErrorHandler(
    private val viewModel: SearchRecommendViewModel
) : suspend (FlowCollector<List<ShortVideoVO>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<ShortVideoVO>>, e: Throwable) {
        viewModel.recommendStateList.clear()
        viewModel.recommendStateLoading.value = false
    }
}
