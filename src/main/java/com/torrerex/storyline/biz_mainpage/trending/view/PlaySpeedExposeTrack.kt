/*
 * Sends a "function_popup_expose" event for the "play_setting" popup. Unlike
 * DisplayModeExposeTrack, it also sends click_position "play_speed" with the exposure.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

class PlaySpeedExposeTrack : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("function_popup_expose", buildMap {
            // page may be null when no page info has been recorded.
            put("page", OneTrackAnalytics.lastPageInfo()?.get("page"))
            put("popup_type", "play_setting")
            put("click_position", "play_speed")
        })
    }
}
