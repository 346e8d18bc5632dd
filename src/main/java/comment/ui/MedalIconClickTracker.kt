/*
 * Sends an icon_medal_click analytics event with click_area comment. It copies page and from_page
 * from the last recorded page info, and either value is null when that info is missing.
 */
package comment.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

import kotlin.collections.mapOf

class MedalIconClickTracker {
    suspend fun track() {
        val lastPage = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            "icon_medal_click", mapOf(
                "page" to lastPage?.get("page"),
                "from_page" to lastPage?.get("from_page"),
                "click_area" to "comment"
            )
        )
    }
}
