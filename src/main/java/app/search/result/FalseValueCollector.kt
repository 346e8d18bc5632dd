/*
 * Forwards only false values to the wrapped collector and drops every true value.
 */
package app.search.result

import kotlinx.coroutines.flow.FlowCollector

class FalseValueCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (!value) collector.emit(value)
    }
}
