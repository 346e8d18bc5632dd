/*
 * Sends one analytics event recording that the play-setting popup was shown on the detail page;
 * the scope argument is unused.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

class TrackPlaySettingExposure : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val params = mutableMapOf(
            "page" to "detail",
            "popup_type" to "play_setting"
        )
        OneTrackAnalytics.track(
            "function_popup_expose", params
        )
    }
}
