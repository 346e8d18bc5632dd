/*
 * Sends an icon_medal_click event for the drama_comment area, with page and from_page copied from
 * the last recorded page info.
 */
package drama.detail.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

class MedalClickTrack {
    suspend operator fun invoke() {
        // When no page info exists, page and from_page are sent as null.
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track("icon_medal_click", mapOf(
            "page" to lastPageInfo?.get("page"),
            "from_page" to lastPageInfo?.get("from_page"),
            "click_area" to "drama_comment"
        ))
    }
}
