package app.homescreen

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * Scrolls the pager to a specific page with animation.
 */
class ScrollToPageAction(
  private val pagerState: PagerState,
  private val targetPage: Int
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // Suspends until the animation ends or the scroll is interrupted; the given scope is unused.
    pagerState.animateScrollToPage(targetPage)
  }
}
