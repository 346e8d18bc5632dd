package app.mine.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that passes on only the `false` values of [upstream].
 */
class FalseOnlyFlow(private val upstream: Flow<Boolean>) : Flow<Boolean> {
    /**
     * Each collect call collects upstream again with a new wrapper, so every collector gets its
     * own filtered stream.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each upstream value goes through the wrapper below, so only false values arrive here.
        upstream.collect(FalseOnlyCollector(collector))
    }
}
