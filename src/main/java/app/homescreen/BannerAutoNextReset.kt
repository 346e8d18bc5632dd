package app.homescreen

import androidx.compose.foundation.pager.PagerState
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs

/**
 * Stops the automatic paging when the pager is still on the given page but has been moved.
 */
class BannerAutoNextReset(
  private val pagerState: PagerState,
  private val page: Int,
  private val offset: Float,
  private val viewModel: CommunityContentViewModel
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // The 0.1 threshold ignores tiny page offsets, so only a real drag on the same page stops
    // automatic paging.
    if (pagerState.currentPage == page && abs(offset) > 0.1f) {
      viewModel.isBannerAutoNextByNotTouch = false
    }
  }
}
