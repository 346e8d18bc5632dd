package app.torledex

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the false values of the wrapped flow
class FilterFalseFlow(private val flow: Flow<Boolean>) : Flow<Boolean> {
    /**
     * Every collect call collects the wrapped flow again through a new filter.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(FilterFalseCollector(collector))
    }
}
