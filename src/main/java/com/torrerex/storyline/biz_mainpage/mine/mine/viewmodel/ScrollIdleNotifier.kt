package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.CoroutineScope
import app.mine.state.ExposeState
import kotlin.math.max
import kotlin.math.min

/**
 * Tells the grid's idle listeners which items are more than half visible below [offsetTop].
 */
class ScrollIdleNotifier(
    private val state: LazyGridState,
    private val model: ExposeState,
    private val offsetTop: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Items more than half visible below the top offset; grid index is shifted by one.
        val visibleIndices = state.layoutInfo.visibleItemsInfo
            .filter { item ->
                val itemStart = item.offset.y
                val itemEnd   = itemStart + item.size.height
                val visibleTop = max(itemStart, state.layoutInfo.viewportStartOffset + offsetTop)
                val visibleBottom = min(itemEnd, state.layoutInfo.viewportEndOffset)
                val visiblePx = visibleBottom - visibleTop
                // Example: a 200 px item with 120 px below the offset gives 0.6 and passes;
                // exactly half fails.
                val visibleRatio = visiblePx.toFloat() / item.size.height
                visiblePx > 0 && visibleRatio > 0.5f
            }
            .map { it.index - 1 }
            .filter { it >= 0 }
        // Listeners are called even when no item qualifies, with an empty list.
        model.scrollIdleListenerList.forEach { it.invoke(visibleIndices) }
    }
}
