/*
 * Reports an exposure event for the support popup. It tags the event with the page from the last
 * recorded page info, or null when there is none.
 */
package app.fission.invitation

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

object PopupExposeTrack {
    suspend operator fun invoke() {
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            event = "function_popup_expose",
            props = linkedMapOf<String, Any?>(
                "popup_type" to "support",
                "page" to pageInfo?.get("page")
            )
        )
    }
}
