/*
 * Sends the same function_popup_click event as the close handler, with click_position set to
 * confirm, for the desktop-shortcut popup.
 */
package com.torrerex.storyline.biz_mainpage.pay

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

class TrackPopupConfirmClick : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        val lastPage = OneTrackAnalytics.lastPageInfo()
        val paramMap = mutableMapOf<String, Any?>()
        paramMap["popup_type"] = "desktop_shortcut"
        // Missing last page info gives a null page value rather than an error.
        paramMap["page"] = lastPage?.get("page")
        paramMap["click_position"] = "confirm"
        OneTrackAnalytics.track("function_popup_click", paramMap)
    }
}
