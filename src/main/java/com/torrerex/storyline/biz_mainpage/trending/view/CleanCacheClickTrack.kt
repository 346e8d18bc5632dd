/*
 * Sends a "function_button_click" analytics event for the detail page's "play_clean" button,
 * tagging it with the layout's initialPlayOrder as "item_chapter".
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

class CleanCacheClickTrack(
    private val layout: PlaySettingLayout
) : suspend (CoroutineScope) -> Unit {
    /**
     * The event is sent straight away and nothing is launched in the passed scope.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("function_button_click", buildMap {
            put("page", "detail")
            put("button", "play_clean")
            put("item_chapter", layout.initialPlayOrder)
        })
    }
}
