/*
 * Forwards only true values to the wrapped collector, silently dropping every false one.
 */
package app.torledex

import kotlinx.coroutines.flow.FlowCollector

class FilterTrueCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
            collector.emit(value)
        }
    }
}
