/*
 * Suspend function object that animates the given pager state to page index, suspending until the
 * scroll animation ends or is cancelled.
 */
package com.torrerex.storyline.biz_mainpage.main.level

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

class PagerScrollCoroutine(
    private val state: PagerState,
    private val index: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        state.animateScrollToPage(index)
    }
}
