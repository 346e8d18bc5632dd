/*
 * Sends an icon_medal_click analytics event with click_area set to message. It copies page and
 * from_page from the last recorded page info, and both are sent as null when no page info exists.
 */
package app.upvote.compose

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

class MedalClickTracker {

    suspend fun track() {
        val pageInfo = OneTrackAnalytics.lastPageInfo()

        val eventProperties = mapOf(
            "page" to pageInfo?.get("page"),
            "from_page" to pageInfo?.get("from_page"),
            "click_area" to "message"
        )

        OneTrackAnalytics.track("icon_medal_click", eventProperties)
    }

}
