/*
 * Acts as a flow catch handler that clears the view model's next-page loading flag, so it does not
 * stay set after a failed load.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import kotlinx.coroutines.flow.FlowCollector

class LoadNextResetter(
    private val model: SelriTroViewModel
) : suspend (FlowCollector<*>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<*>, e: Throwable) {
        model.stateLoadNextLoading = false
    }
}
