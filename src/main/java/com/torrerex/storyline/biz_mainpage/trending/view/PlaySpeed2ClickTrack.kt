/*
 * Sends a "function_popup_click" event for the play_speed entry of the "play_setting" popup, with
 * the last recorded page's name.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

class PlaySpeed2ClickTrack : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track(
            "function_popup_click", buildMap {
                // If lastPageInfo is null or lacks "page", a null page value is still put into the
                // map.
                put("page", OneTrackAnalytics.lastPageInfo()?.get("page"))
                put("popup_type", "play_setting")
                put("click_position", "play_speed")
            }
        )
    }
}
