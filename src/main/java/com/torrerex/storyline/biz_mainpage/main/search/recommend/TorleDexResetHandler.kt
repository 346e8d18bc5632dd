/*
 * On a flow failure, clears the stored SearchPop and hides it. This is the same state
 * TorleDexCollector sets for null, but without the frequency control call.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.storyline.base_data.search.SearchPop
import kotlinx.coroutines.flow.FlowCollector

class TorleDexResetHandler(
    private val viewModel: SearchRecommendViewModel
) : suspend (FlowCollector<SearchPop?>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<SearchPop?>, e: Throwable) {
        viewModel.torleDexData = null
        viewModel.torleDexVisible = false
    }
}
