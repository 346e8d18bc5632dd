package drama.detail.ui

import kotlinx.coroutines.flow.FlowCollector

class PairFilterCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    // Forwards only pairs whose first component is false
    override suspend fun emit(value: Any?) {
        // Values that are not Pairs, or whose first is not Boolean, throw ClassCastException.
        if (!((value as Pair<*, *>).first as Boolean)) {
            downstream.emit(value)
        }
    }
}
