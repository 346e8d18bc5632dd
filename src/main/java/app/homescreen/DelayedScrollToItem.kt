/*
 * Suspend lambda that waits 300 ms and then snaps the staggered grid to the stored index at offset
 * zero, with no animation. If the coroutine is cancelled during the wait, the scroll is skipped.
 */
package app.homescreen

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DelayedScrollToItem(
    private val state: LazyStaggeredGridState,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {

    suspend fun scrollToItemAfterDelay() {
        delay(300L)
        state.scrollToItem(index, 0)
    }

    override suspend fun invoke(scope: CoroutineScope) {
        scrollToItemAfterDelay()
    }
}
