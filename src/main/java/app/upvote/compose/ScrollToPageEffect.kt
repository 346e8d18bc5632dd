/*
 * Wraps a jump to a given pager page, without animation, as a launchable suspend lambda.
 */
package app.upvote.compose

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

fun ScrollToPageEffect(pagerState: PagerState, page: Int): suspend CoroutineScope.() -> Unit = {
    pagerState.scrollToPage(page)
}
