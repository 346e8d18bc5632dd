/*
 * Records a function_button_click event for the one_touch_login button, with the page copied from
 * the given map, or null when the map or its page key is absent.
 */
package com.torrerex.storyline.biz_account.util

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

internal class OneTouchLoginClickTrack(
    private val lastMap: Map<String, Any?>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track(
            "function_button_click",
            mapOf(
                "button" to "one_touch_login",
                "page" to lastMap?.get("page")
            )
        )
    }
}
