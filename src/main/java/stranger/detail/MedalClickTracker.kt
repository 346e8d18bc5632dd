/*
 * Reports a medal icon click, copying page and from_page from the last page info (both null when
 * it is absent), with click_area fixed to profile.
 */
package stranger.detail

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

class MedalClickTracker {

    suspend fun track() {
        val pageEntity = OneTrackAnalytics.lastPageInfo()
        val propEntity = mapOf(
            "page" to pageEntity?.get("page"),
            "from_page" to pageEntity?.get("from_page"),
            "click_area" to "profile"
        )
        OneTrackAnalytics.track("icon_medal_click", propEntity)
    }
}
