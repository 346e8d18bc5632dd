/*
 * Suspend function object run in a coroutine scope; it only logs a function_popup_click event
 * marking the medal_intro popup as closed, ignoring the scope.
 */
package com.torrerex.storyline.biz_mainpage.main.level

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

class ClosePopupCoroutine : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track(
            "function_popup_click",
            mutableMapOf(
                "popup_type" to "medal_intro",
                "click_position" to "close"
            )
        )
    }
}
