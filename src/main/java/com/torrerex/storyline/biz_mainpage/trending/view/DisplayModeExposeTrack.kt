/*
 * Sends a "function_popup_expose" event when the "play_screen_size" popup is shown, using the same
 * popup_type as the click event in DisplayModeClickTrack.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

class DisplayModeExposeTrack : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("function_popup_expose", buildMap {
            // The page name is read when the event fires, so it follows the latest recorded page.
            put("page", OneTrackAnalytics.lastPageInfo()?.get("page"))
            put("popup_type", "play_screen_size")
        })
    }
}
