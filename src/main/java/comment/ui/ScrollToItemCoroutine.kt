/*
 * Animates lazyListState to the item at index i, suspending until the scroll finishes.
 */
package comment.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

class ScrollToItemCoroutine(
    private val lazyListState: LazyListState,
    private val i: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        lazyListState.animateScrollToItem(i)
    }
}
