/*
 * Forwards a pair unchanged only when its Boolean is false and its index list is non-empty; other
 * pairs emit nothing.
 */
package app.homescreen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NonEmptyFlow(private val upstream: Flow<Pair<Boolean, List<Int>>>) : Flow<Pair<Boolean, List<Int>>> {
    override suspend fun collect(collector: FlowCollector<Pair<Boolean, List<Int>>>) {
        upstream.collect { value ->
            val (loading, indices) = value
            // For example, (true, [0, 1]) and (false, []) are both skipped.
            if (!loading && indices.isNotEmpty()) {
                collector.emit(value)
            }
        }
    }
}
