/*
 * Error handler for string flows that swallows every error and emits nothing.
 */
package com.torrerex.storyline.biz_mainpage.trending.comment

import kotlinx.coroutines.flow.FlowCollector

class IgnoreErrorHandler : suspend (FlowCollector<String>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String>, e: Throwable) {
        // 忽略错误
    }
}
