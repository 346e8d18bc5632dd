/*
 * Forwards only false values to the wrapped collector and drops every true value.
 */
package app.torledex

import kotlinx.coroutines.flow.FlowCollector

class FilterFalseCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value.not()) {
            collector.emit(value)
        }
    }
}
