/*
 * Reports a close click on the comment mood research popup as a function_popup_click event. The
 * page comes from the last recorded page info and is null when that info is absent.
 */
package comment.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

import kotlin.collections.mapOf

class MoodPopupCloseTracker {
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
