/*
 * Forwards a flow failure to onError. The signature matches the action of Flow.catch, and the
 * collector argument goes unused.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import kotlinx.coroutines.flow.FlowCollector

class ErrorCallbackHandler(
    private val onError: (Throwable?) -> Unit
) : suspend (FlowCollector<Boolean>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Boolean>, exception: Throwable) {
        onError(exception)
    }
}
