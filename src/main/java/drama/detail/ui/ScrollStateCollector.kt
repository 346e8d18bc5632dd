/*
 * On each emitted Boolean, whatever its value, finds the grid items that are more than half inside
 * the viewport and passes their indices to the callback's notifyExposed.
 */
package drama.detail.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import drama.detail.SheetCallback
import kotlinx.coroutines.flow.FlowCollector

class ScrollStateCollector(
    private val state: LazyGridState,
    private val callback: SheetCallback?
) : FlowCollector<Boolean> {

    override suspend fun emit(visible: Boolean) {
        collectVisibleIndices(visible)
    }

    suspend fun collectVisibleIndices(visible: Boolean) {
        // Report the indices of items that are more than half inside the viewport
        val indices = state.layoutInfo.visibleItemsInfo
            .filter { item ->
                val height = item.size.height
                // Skips zero-height items, which also avoids dividing by zero.
                if (height <= 0) return@filter false
                val itemTop = item.offset.y
                val itemBottom = itemTop + height
                val visibleTop = state.layoutInfo.viewportStartOffset
                val visibleBottom = state.layoutInfo.viewportEndOffset
                // Overlap of item and viewport. For an item spanning 100..300 in a 0..250 viewport
                // this is 150, a ratio of 0.75, so it counts. Exactly half does not count.
                val visiblePart = minOf(itemBottom, visibleBottom) - maxOf(itemTop, visibleTop)
                visiblePart > 0 && (visiblePart.toFloat() / height) > 0.5f
            }
            .map { it.index }
            .filter { it >= 0 }
        callback?.notifyExposed(indices)
    }
}
