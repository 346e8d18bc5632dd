/*
 * Reports that the speed_setting popup was shown on the detail page, sent as a
 * function_popup_expose event with a fixed, read-only parameter map.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

class SpeedSettingExposeTrack : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track(
            "function_popup_expose",
            mapOf(
                "page" to "detail",
                "popup_type" to "speed_setting"
            )
        )
    }
}
