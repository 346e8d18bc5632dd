/*
 * Adapts a flow of Boolean-and-index-list pairs into a flow of only the index lists, emitting
 * every pair's list without filtering.
 */
package app.homescreen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListMappedFlow(private val upstream: Flow<Pair<Boolean, List<Int>>>) : Flow<List<Int>> {
    override suspend fun collect(collector: FlowCollector<List<Int>>) {
        upstream.collect {
            collector.emit(it.second)
        }
    }
}
