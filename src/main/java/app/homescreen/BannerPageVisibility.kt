/*
 * On each visibility update, sets the flag to whether this page is in the visible list. While the
 * flag is true, it reports an exposure for the banner at the view model's current banner page,
 * together with the real and the given page numbers.
 */
package app.homescreen

import androidx.compose.runtime.MutableState
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel

/**
 * Updates the visibility state of a Banner page and tracks its exposure while it is visible.
 */
class BannerPageVisibility(
  private val viewModel: CommunityContentViewModel,
  private val page: Int,
  private val realCurrentPage: Int,
  private val flow: MutableState<Boolean>
) : suspend (List<Int>, Int?) -> Unit {

  override suspend fun invoke(visibleList: List<Int>, middle: Int?) {
    // The current banner page is mapped onto an index in bannerItems through floorModOrSelf.
    val bannerIndex = BannerPageHelper.floorModOrSelf(viewModel.getCurrentBannerPage(), viewModel.bannerItems.size)
    val bannerVO = viewModel.bannerItems[bannerIndex]
    BannerPageHelper.setBooleanState(flow, visibleList.indexOf(page) >= 0)

    if (BannerPageHelper.getBooleanState(flow)) {
      BannerPageHelper.trackBannerExpose(bannerVO, realCurrentPage, page)
    }
  }
}
