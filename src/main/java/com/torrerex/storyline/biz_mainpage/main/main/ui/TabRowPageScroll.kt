/*
 * Captures the tab pager state and a target index, and invoking it animates that pager to the
 * page.
 */
package com.torrerex.storyline.biz_mainpage.main.main.ui

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * Tab Pager 的有动画滚动：滚到选中的 page。
 */
internal class TabRowPageScroll(
    private val selectedPagerState: PagerState,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Returns only after the page animation completes or is cancelled.
        selectedPagerState.animateScrollToPage(index)
    }
}
