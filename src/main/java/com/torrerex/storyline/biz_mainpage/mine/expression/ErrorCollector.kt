/*
 * Swallows any throwable as a flow catch-style handler, emitting nothing further downstream.
 */
package com.torrerex.storyline.biz_mainpage.mine.expression

import kotlinx.coroutines.flow.FlowCollector

class ErrorCollector<T> : suspend (FlowCollector<T>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<T>, throwable: Throwable) {
        // 忽略错误
    }
}
