/*
 * Wraps a grid scroll as a suspend function object taking a CoroutineScope, so it can be passed
 * wherever a suspend lambda of that type is expected.
 */
package com.torrerex.storyline.biz_mainpage.main.filter.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.CoroutineScope

/**
 * Scrolls the grid back to its first item.
 */
internal class FilterScreenFilterContentClosure2x1x1(
    private val lazyGridState: LazyGridState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Offset 0 aligns item 0 exactly at the top, and the scope argument is ignored.
        lazyGridState.animateScrollToItem(0, 0)
    }
}
