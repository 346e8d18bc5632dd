/*
 * A suspend function object that jumps the pager to a fixed page without animation.
 */
package app.mainpage.compose

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

/**
 * Pager滚动到指定页面任务触发器
 * 职责：在协程中触发Pager滚动到指定页面
 */
class PagerScrollToPageJob(
    private val pagerState: PagerState,
    private val page: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the jump to the page is complete.
        pagerState.scrollToPage(page)
    }
}
