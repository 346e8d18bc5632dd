/*
 * Reports an exposure of the next-episode button on the detail page to OneTrackAnalytics, with
 * fixed page and button values.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics

/**
 * 跟踪"下一集"按钮曝光
 */
class NextEpisodeExposeTracker {

    suspend fun track() {
        OneTrackAnalytics.track(
            "function_button_expose",
            mapOf(
                "page" to "detail",
                "button" to "next_episode"
            )
        )
    }
}
