package app.filter.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToItemLambda(
    private val state: LazyListState,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    // Scrolls so that the item before the given index is at the top, clamped to the first item.
    override suspend fun invoke(scope: CoroutineScope) {
        // Targets index minus one so the previous item stays visible above it; index 0 or negative
        // clamps to 0, e.g. index 3 scrolls to 2.
        state.animateScrollToItem((index - 1).coerceAtLeast(0))
    }
}
