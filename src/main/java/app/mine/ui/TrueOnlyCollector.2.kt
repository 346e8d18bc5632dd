package app.mine.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters values before forwarding them to the wrapped collector.
 */
internal class TrueOnlyCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Only false values are passed downstream.
        if (!value) {
            collector.emit(value)
        }
    }
}
