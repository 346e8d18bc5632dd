/*
 * Passes each false emission on to the wrapped collector and silently drops every true one.
 */
package app.mine.ui

import kotlinx.coroutines.flow.FlowCollector

class FalseOnlyCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) collector.emit(value)
    }
}
