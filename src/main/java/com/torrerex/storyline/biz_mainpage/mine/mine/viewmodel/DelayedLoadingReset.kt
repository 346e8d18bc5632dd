/*
 * Error handler shaped like a flow catch block: it ignores the throwable, waits 800 ms, then
 * clears the view model's load-more flag.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class DelayedLoadingReset(private val viewModel: HistoryViewModel) :
    suspend (FlowCollector<*>, Throwable) -> Unit {

    override suspend fun invoke(collector: FlowCollector<*>, e: Throwable) {
        delay(800)
        viewModel.stateLoadLoading = false
    }
}
