/*
 * Suspend block that animates the given pager to the page index fixed at construction, suspending
 * until the scroll animation ends.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

/**
 * 滑动至指定页面
 */
internal class SelectorBarPageScroll(
    private val selectPagerState: PagerState,
    private val index: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        selectPagerState.animateScrollToPage(index)
    }
}
