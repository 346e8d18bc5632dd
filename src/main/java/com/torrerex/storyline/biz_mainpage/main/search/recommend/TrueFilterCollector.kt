/*
 * Forwards only true values to the wrapped collector and drops every false one.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import kotlinx.coroutines.flow.FlowCollector

class TrueFilterCollector(private val collector: FlowCollector<Boolean>): FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) collector.emit(value)
    }
}
