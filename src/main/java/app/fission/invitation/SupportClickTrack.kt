/*
 * Reports a click on the support popup's support button, sent as the same click event as the close
 * button.
 */
package app.fission.invitation

import com.torrerex.dependencies.track.OneTrackAnalytics

object SupportClickTrack {
    suspend operator fun invoke() {
        OneTrackAnalytics.track(
            event = "function_popup_click",
            props = linkedMapOf<String, Any?>(
                "popup_type" to "support",
                "click_position" to "support_ta"
            )
        )
    }
}
