/*
 * On a flow failure, resets only stateLoadLoading, the same flag StateListCollector clears on
 * success. The list, stateLoadDone and the exception are left untouched.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import kotlinx.coroutines.flow.FlowCollector

class LoadErrorHandler(
    private val viewModel: SearchRecommendViewModel
) : suspend (FlowCollector<List<ShortVideoVO>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<ShortVideoVO>>, e: Throwable) {
        viewModel.stateLoadLoading = false
    }
}
