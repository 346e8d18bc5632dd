/*
 * Reports that the recommended-desktop popup was shown, with the page fixed to recommend instead
 * of read from last page info.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import com.torrerex.dependencies.track.OneTrackAnalytics

// 功能系统弹框-曝光
internal suspend fun popupExpose() {
    OneTrackAnalytics.track(
        "function_popup_expose", mutableMapOf<String, Any?>(
            "popup_type" to "recommended_desktop",
            "page" to "recommend"
        )
    )
}
