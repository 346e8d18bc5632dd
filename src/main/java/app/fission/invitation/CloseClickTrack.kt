/*
 * Reports a click on the close button of the support popup as a function popup click analytics
 * event.
 */
package app.fission.invitation

import com.torrerex.dependencies.track.OneTrackAnalytics

object CloseClickTrack {
    suspend operator fun invoke() {
        OneTrackAnalytics.track(
            event = "function_popup_click",
            props = linkedMapOf<String, Any?>(
                "popup_type" to "support",
                "click_position" to "close"
            )
        )
    }
}
