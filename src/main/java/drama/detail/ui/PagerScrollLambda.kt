/*
 * Suspends while the held pager state animates to the stored page, and returns once the scroll
 * animation ends.
 */
package drama.detail.ui

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

class PagerScrollLambda(private val pagerState: PagerState, private val page: Int) {
    suspend fun invoke(receiver: CoroutineScope) {
        this.pagerState.animateScrollToPage(this.page)
    }
}
