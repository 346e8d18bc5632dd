/*
 * Watches the grid's scroll state and prefetches visible items each time scrolling stops.
 * snapshotFlow turns isScrollInProgress into a flow, and distinctUntilChanged keeps only changes.
 * DistinctScrollFlow then drops the true values, and ScrollStopCollector runs the prefetch for
 * each false that remains.
 */
package mainpage.newdrama.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshotFlow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged

class ScrollWatcher(private val stage: LazyGridState) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // snapshotFlow emits the current value first, so the sequence false, true, false
        // prefetches twice: once at the start and once when the scroll ends.
        val scrolling = snapshotFlow { isListScrolling(stage) }.distinctUntilChanged()
        // snapshotFlow does not complete on its own, so this collect suspends until the calling
        // coroutine is cancelled.
        DistinctScrollFlow(scrolling).collect(ScrollStopCollector(stage))
    }

    private fun isListScrolling(state: LazyGridState): Boolean = state.isScrollInProgress

    // Passes on only the values where scrolling has stopped
    private class DistinctScrollFlow(
        private val flow: Flow<Boolean>,
    ) : Flow<Boolean> {

        override suspend fun collect(collector: FlowCollector<Boolean>) {
            flow.collect(DistinctBooleanCollector(collector))
        }

        private class DistinctBooleanCollector(
            private val collector: FlowCollector<Boolean>,
        ) : FlowCollector<Boolean> {

            override suspend fun emit(value: Boolean) {
                if (!value) {
                    collector.emit(value)
                }
            }
        }
    }

    private class ScrollStopCollector(
        private val stage: LazyGridState,
    ) : FlowCollector<Boolean> {

        override suspend fun emit(value: Boolean) {
            onScrollStopped(value)
        }

        /**
         * The isScrolling argument is always false here because of the filter upstream.
         */
        private suspend fun onScrollStopped(isScrolling: Boolean) {
            prefetchVisibleItems(stage)
        }
    }
}
