/*
 * Shared collector that accepts each string a flow emits and discards it.
 */
package com.torrerex.storyline.biz_mainpage.trending.comment

import kotlinx.coroutines.flow.FlowCollector

// 忽略字符串结果

object IgnoringStringCollector : FlowCollector<String> {
    override suspend fun emit(value: String) = consume(value)

    private fun consume(value: String) = Unit
}
