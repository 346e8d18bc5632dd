/*
 * Wraps a Boolean flow so its collectors receive only true values, by routing collection through
 * TrueFilterCollector.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScrollingFlow(private val flow: Flow<Boolean>): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(TrueFilterCollector(collector))
    }
}
