/*
 * Reports a next-episode button click on the detail page as a function_button_click event, with no
 * episode data.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics

/**
 * "下一集"按钮点击上报。
 *
 * 依赖：[OneTrackAnalytics]
 */
class NextEpisodeTracker() {
    suspend fun track() {
        OneTrackAnalytics.track("function_button_click", mutableMapOf<String, Any>(
            "page" to "detail",
            "button" to "next_episode",
        ))
    }
}
