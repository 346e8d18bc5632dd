/*
 * Suspend lambda object: invoking it animates the held grid back to its first item.
 */
package com.torrerex.storyline.biz_mainpage.main.main.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.CoroutineScope

/**
 * 带动画滚动到网格的第 1 个位置（index=0）。
 */
internal class FindScreenFilterContentClosure2x1x1(
    private val lazyGridState: LazyGridState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Scroll offset 0 places item 0 flush with the top of the viewport.
        lazyGridState.animateScrollToItem(0, 0)
    }
}
