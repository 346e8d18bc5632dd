/*
 * Sends the same function_popup_click payload as MoodPopupCloseTracker, so a dismissal of the
 * comment mood research popup is recorded as a close click with the last page, or null if it is
 * unknown.
 */
package comment.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

import kotlin.collections.mapOf

class MoodPopupDismissTracker {
    suspend fun track() {
        val lastPage = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            "function_popup_click", mapOf(
                "popup_type" to "comment_mood_research",
                "click_position" to "close",
                "page" to lastPage?.get("page")
            )
        )
    }
}
