/*
 * Sends a "function_popup_click" event for the "play_screen_size" popup, recording which display
 * mode was chosen under the page name of the last recorded page.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.biz_video.attach.VideoDisplayMode
import kotlinx.coroutines.CoroutineScope

class DisplayModeClickTrack(
    private val mode: VideoDisplayMode
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("function_popup_click", buildMap {
            // If lastPageInfo returns null or has no "page" key, the map holds a null page value.
            put("page", OneTrackAnalytics.lastPageInfo()?.get("page"))
            put("popup_type", "play_screen_size")
            // Only DEFAULT gets the default label; every other mode is sent with the fullscreen
            // label.
            put("click_position", if (mode == VideoDisplayMode.DEFAULT) "默认" else "全屏")
        })
    }
}
