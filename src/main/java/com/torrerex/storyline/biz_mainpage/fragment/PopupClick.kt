/*
 * Reports a confirm tap on the recommended-desktop popup to analytics, attributing it to the page
 * held in the last recorded page info.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

// 功能系统弹框-点击
internal suspend fun popupClick() {
    // With no page info, or no page key in it, page is sent as null.
    val lastPageInfo: MutableMap<String, Any>? =
        OneTrackAnalytics.lastPageInfo()
    OneTrackAnalytics.track(
        "function_popup_click",
        mutableMapOf<String, Any?>(
            "popup_type" to "recommended_desktop",
            "click_position" to "confirm",
            "page" to lastPageInfo?.get("page")
        )
    )
}
