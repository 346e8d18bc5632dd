/*
 * Reports which grid items are more than half visible: it reads the grid's current layout, keeps
 * items whose visible part exceeds half their height, shifts each index down by one, and hands the
 * same list to every listener registered on the view model, even when the list is empty.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.CoroutineScope

/**
 * 扫描视口内可见高度超过 50% 的 Item，将其下标减一（丢弃负值）后交给所有滑动停顿监听器。
 */
class ScrollIdleDispatch(
  private val state: LazyGridState,
  private val model: MineBrandViewModel,
  private val viewportOffset: Int,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val visibleItem = state.layoutInfo.visibleItemsInfo
    visibleItem
      .filter { it.size.height > 0 }
      .filter {
        val itemTop = it.offset.y
        val itemBottom = itemTop + it.size.height
        val viewportTop = state.layoutInfo.viewportStartOffset + viewportOffset
        val viewportBottom = state.layoutInfo.viewportEndOffset
        // viewportOffset moves the top edge down, so that many pixels count as hidden; e.g.
        // itemTop 0, height 200, viewportTop 120 gives 80 visible, ratio 0.4, dropped (exactly 0.5
        // is dropped too).
        val visiblePortion = minOf(itemBottom, viewportBottom) - maxOf(itemTop, viewportTop)
        visiblePortion > 0 && visiblePortion.toFloat() / it.size.height > 0.5f
      }
      .map { it.index - 1 }
      .filter { it >= 0 }
      .let { indexList ->
        model.scrollIdleListenerList.forEach { listener -> listener(indexList) }
      }
  }
}
