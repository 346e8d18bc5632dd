package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import androidx.compose.foundation.lazy.grid.LazyGridState

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope

/**
 * Reports which rows are mostly visible once scrolling stops; offsetPx trims that many pixels off
 * the top of the viewport.
 */
internal class ScrollIdleNotifier(
    private val state: LazyGridState,
    private val viewModel: HistoryViewModel,
    private val offsetPx: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Keep only items of which more than half lies inside the viewport below the offset
        val visibleChannels = state.layoutInfo.visibleItemsInfo
            .filter {
                val itemSize = it.size.height
                // Zero-height items are skipped so the ratio never divides by zero.
                if (itemSize <= 0) return@filter false

                val itemTop = it.offset.y
                val itemBottom = itemTop + itemSize

                val viewportTop = state.layoutInfo.viewportStartOffset + offsetPx
                val viewportBottom = state.layoutInfo.viewportEndOffset

                // Example: item 100..300 in viewport 150..1000 gives intersection 150, ratio 0.75,
                // so it counts.
                val intersection = min(itemBottom, viewportBottom) - maxOf(itemTop, viewportTop)
                val ratio = intersection.toFloat() / itemSize

                intersection > 0 && ratio > 0.5f
            }
            .map { it.index - 1 }
            .filter { it >= 0 }

        viewModel.scrollIdleListenerList.forEach { listener -> listener(visibleChannels) }
    }
}
