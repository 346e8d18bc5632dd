/*
 * Captures a pager state and a page index, and invoking it animates the pager to that page.
 */
package com.torrerex.storyline.biz_mainpage.main.main.ui

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * 排序 Pager 的滚动：带默认动画滚到指定 page。
 */
internal class SortBarPageScroll(
    private val sortSelectPagerState: PagerState,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the animation finishes or its coroutine is cancelled.
        sortSelectPagerState.animateScrollToPage(index)
    }
}
