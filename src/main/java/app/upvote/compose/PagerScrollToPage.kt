/*
 * Jumps a PagerState straight to a fixed page, with no animation, as a suspend function that any
 * coroutine scope can launch.
 */
package app.upvote.compose

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

class PagerScrollToPage(private val state: PagerState, private val page: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        state.scrollToPage(page)
    }
}
