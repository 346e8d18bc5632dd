/*
 * Acts as a flow catch handler that ignores the throwable and passes false to the Boolean
 * callback.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import kotlinx.coroutines.flow.FlowCollector

class FalseFlagNotifier(
    private val callback: (Boolean) -> Unit
) : suspend (FlowCollector<*>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<*>, e: Throwable) {
        callback(false)
    }
}
