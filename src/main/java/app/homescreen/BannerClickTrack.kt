/*
 * Sends one click event for a carousel banner, starting from the page in the last recorded page
 * info and a fixed card id.
 */
package app.homescreen

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.base_data.main.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

/**
 * Tracks a click on a banner of the carousel.
 */
class BannerClickTrack(
  private val bannerVO: BannerVO
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val analytics = OneTrackAnalytics
    val pageInfo = OneTrackAnalytics.lastPageInfo()
    val trackParams = bannerVO.toTrackParams()
    val params = mutableMapOf<String, Any?>(
      "page" to pageInfo?.get("page"),
      "card_id" to "banner_carousel"
    )
    // The banner's parameters are merged last, so any banner key named page or card_id replaces
    // the default value.
    params.putAll(trackParams)
    analytics.track("hilariousComments_click", params)
  }
}
