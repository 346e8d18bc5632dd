/*
 * Passes on only the false values of an upstream Boolean flow, by wrapping each collector in
 * FalseValueCollector.
 */
package app.search.result

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FalseValueFlow(
    private val upstream: Flow<Boolean>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(FalseValueCollector(collector))
    }
}
