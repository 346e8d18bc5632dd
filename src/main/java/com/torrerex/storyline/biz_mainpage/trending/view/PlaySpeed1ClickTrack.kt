/*
 * Sends a "function_popup_click" event for the play_speed entry of the "play_setting" popup, with
 * the page name read when the event fires.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

class PlaySpeed1ClickTrack : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track(
            "function_popup_click",
            mapOf(
                "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
                "popup_type" to "play_setting",
                "click_position" to "play_speed"
            )
        )
    }
}
