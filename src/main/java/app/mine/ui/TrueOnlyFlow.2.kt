package app.mine.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TrueOnlyFlow(
    private val upstream: Flow<Boolean>,
) : Flow<Boolean> {

    /**
     * Each collection wraps its own collector, so the filter applies separately to each collector.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(TrueOnlyCollector(collector))
    }
}
