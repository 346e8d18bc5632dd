/*
 * Suspends while animating the list to the given item index.
 */
package comment.ui

import androidx.compose.foundation.lazy.LazyListState

/**
 * 滚动到指定item
 */
suspend fun ScrollToItemHandler(
    lazyListState: LazyListState,
    index: Int
) {
    lazyListState.animateScrollToItem(index)
}
