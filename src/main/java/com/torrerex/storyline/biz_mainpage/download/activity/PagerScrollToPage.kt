/*
 * Suspend block that moves the pager straight to one page, with no animation, each time it is
 * invoked.
 */
package com.torrerex.storyline.biz_mainpage.download.activity

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

class PagerScrollToPage(
    private val pagerState: PagerState,
    private val page: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The page is fixed at construction, so every run targets the same index.
        pagerState.scrollToPage(page)
    }
}
