/*
 * Sends a "function_button_click" event for the detail page's "play_clean_off" button, with the
 * layout's initialPlayOrder as "item_chapter".
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

class CleanCacheOffClickTrack(
    private val layout: PlaySettingLayout
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("function_button_click", buildMap {
            put("page", "detail")
            put("button", "play_clean_off")
            // initialPlayOrder is read when the event fires, not when this object is built.
            put("item_chapter", layout.initialPlayOrder)
        })
    }
}
