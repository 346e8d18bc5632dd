/*
 * Watches the grid's scroll-in-progress flag and runs the visible-item callbacks each time
 * scrolling stops. Collecting a snapshot flow never ends by itself, so this job suspends until its
 * coroutine is cancelled.
 */
package app.filter.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshotFlow
import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

class ScrollStateObserver(
    private val state: LazyGridState,
    private val model: FilterViewModel,
    private val index: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The first value is emitted too, so a grid idle at start (false) triggers one run; after
        // that, only true-to-false changes pass.
        snapshotFlow { isScrolling(state) }
            .distinctUntilChanged()
            // React only once scrolling has stopped
            .filter { !it }
            .collect {
                resetScroll()
            }
    }

    private fun isScrolling(state: LazyGridState): Boolean =
        state.isScrollInProgress

    private suspend fun resetScroll() {
        runVisibleItemsCallbacks(state, model, index)
    }
}
