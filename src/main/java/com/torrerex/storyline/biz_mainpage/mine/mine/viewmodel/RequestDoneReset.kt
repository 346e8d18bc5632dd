/*
 * Error handler for the first-page request: it ignores the throwable, waits 800 ms, then clears
 * the request flag and marks loading done.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class RequestDoneReset(private val viewModel: HistoryViewModel) :
    suspend (FlowCollector<*>, Throwable) -> Unit {

    override suspend fun invoke(collector: FlowCollector<*>, e: Throwable) {
        delay(800)
        viewModel.stateRequestLoading = false
        viewModel.stateLoadDone = true
    }
}
