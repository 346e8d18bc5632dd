package drama.detail.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only `false` values, and only while [items] is not empty.
 */
class FilteredFlow(
    private val source: Flow<Boolean>,
    private val items: List<*>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Items is read on each emission, so a list that changes later is seen.
        source.collect { visible ->
            if (!visible && items.isNotEmpty()) {
                // Only false ever reaches the collector.
                collector.emit(visible)
            }
        }
    }
}
