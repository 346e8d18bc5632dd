/*
 * Reports a speed-setting popup click, tagging the given position with an X suffix.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics

class SpeedClickPositionTrack(private val position: String) {
    suspend fun track() {
        val params = mutableMapOf<String, Any?>("popup_type" to "speed_setting")
        // A position of "1.5" is sent as "1.5X".
        params["click_position"] = position + "X"
        OneTrackAnalytics.track("function_popup_click", params)
    }
}
