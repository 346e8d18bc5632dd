/*
 * Wraps a source flow so every collection goes through PairFilterCollector, which needs each
 * element to be a Pair with a Boolean first value.
 */
package drama.detail.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PairFilterFlow(private val source: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(PairFilterCollector(collector))
    }
}
