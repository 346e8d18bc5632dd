/*
 * Records an analytics click event for the close button of the desktop-shortcut popup, tagged with
 * the page taken from the last recorded page info.
 */
package com.torrerex.storyline.biz_mainpage.pay

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

class TrackPopupCloseClick : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        val lastPage = OneTrackAnalytics.lastPageInfo()
        val paramMap = mutableMapOf<String, Any?>()
        paramMap["popup_type"] = "desktop_shortcut"
        // This stays null when there is no last page info, and the event is still sent.
        paramMap["page"] = lastPage?.get("page")
        paramMap["click_position"] = "close"
        OneTrackAnalytics.track("function_popup_click", paramMap)
    }
}
