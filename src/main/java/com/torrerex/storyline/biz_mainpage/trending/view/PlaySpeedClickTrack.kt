/*
 * Sends a "function_popup_click" event for the "play_setting" popup's play_speed entry. The page
 * name comes from the last recorded page and is read each time the event fires.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

class PlaySpeedClickTrack : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("function_popup_click", buildMap {
            put("page", OneTrackAnalytics.lastPageInfo()?.get("page"))
            put("popup_type", "play_setting")
            put("click_position", "play_speed")
        })
    }
}
