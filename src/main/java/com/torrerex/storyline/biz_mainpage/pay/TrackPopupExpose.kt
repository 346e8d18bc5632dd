/*
 * Records an exposure event for the desktop-shortcut popup. Unlike the click events, it carries no
 * click position, only the popup type and the page from the last page info.
 */
package com.torrerex.storyline.biz_mainpage.pay

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

class TrackPopupExpose : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        val lastPage = OneTrackAnalytics.lastPageInfo()
        val paramMap = mutableMapOf<String, Any?>()
        paramMap["popup_type"] = "desktop_shortcut"
        paramMap["page"] = lastPage?.get("page")
        OneTrackAnalytics.track("function_popup_expose", paramMap)
    }
}
