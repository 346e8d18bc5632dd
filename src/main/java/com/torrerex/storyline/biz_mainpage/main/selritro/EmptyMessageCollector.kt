/*
 * Collects String emissions but discards each value, invoking the callback with a constant string
 * instead.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import kotlinx.coroutines.flow.FlowCollector

class EmptyMessageCollector(
    private val callback: (String) -> Unit
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        callback("")
    }
}
