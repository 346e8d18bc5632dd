/*
 * Sends a "function_popup_click" event for the play_speed entry of the "play_setting" popup, with
 * the last recorded page's name.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

import kotlinx.coroutines.CoroutineScope

import java.util.LinkedHashMap

class PlaySpeed125ClickTrack : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A LinkedHashMap keeps keys in insertion order, page first, and accepts the nullable page
        // value.
        OneTrackAnalytics.track("function_popup_click", LinkedHashMap<String, Any?>().apply {
            // page is null when no page info or no "page" key exists.
            put("page", OneTrackAnalytics.lastPageInfo()?.get("page"))
            put("popup_type", "play_setting")
            put("click_position", "play_speed")
        })

    }
}
