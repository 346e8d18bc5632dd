package app.homescreen

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * Scrolls the pager to the page after the current one.
 */
class AdvanceToNextPage(
  private val pagerState: PagerState
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // No bound check: on the last page the target is one past the end and depends on the pager's
    // clamping.
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
  }
}
