/*
 * Adapts a plain Boolean callback into a FlowCollector and forwards each emitted value unchanged.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import kotlinx.coroutines.flow.FlowCollector

class BooleanFlowCollector(
    private val callback: (Boolean) -> Unit
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        callback(value)
    }
}
