/*
 * Reports a tap on the search icon, with the page value taken from the fragment's getPageName.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import com.torrerex.dependencies.track.OneTrackAnalytics

// 点击推荐页搜索
internal suspend fun TrendingFragment.trackSearchClick() {
    OneTrackAnalytics.track(
        "function_button_click",
        mapOf(
            "button" to "recommend_search_icon",
            "page" to getPageName()
        )
    )
}
