/*
 * Reports one exposure event for the speed-setting popup on the detail page, with fixed parameters
 * only.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics

class SpeedPopupExposeTrack() {
    suspend fun track() {
        OneTrackAnalytics.track(
            "function_popup_expose",
            mapOf(
                "page" to "detail",
                "popup_type" to "speed_setting"
            )
        )
    }
}
