/*
 * Turns each Boolean from a flow into a callback. True first records a join with the frequency
 * control, then calls onSuccess. False calls onFailure.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import app.torledex.TorleDexFrequencyControl
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector implementation that handles Boolean results via callbacks.
 */
class BooleanCallbackCollector(
    private val onSuccess: () -> Unit,
    private val onFailure: (Throwable?) -> Unit
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            TorleDexFrequencyControl.onJoined()
            onSuccess()
        } else {
            // No exception exists on this path, so failure is reported with null.
            onFailure(null)
        }
    }
}
