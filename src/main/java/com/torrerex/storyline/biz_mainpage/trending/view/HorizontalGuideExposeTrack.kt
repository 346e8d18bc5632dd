/*
 * Reports one exposure event for the horizontal slide guide on the detail page, with fixed
 * parameters only.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics

class HorizontalGuideExposeTrack() {
    suspend fun track() {
        OneTrackAnalytics.track(
            "new_user_guide_expose", mapOf(
                "guide_type" to "horizontal_slide",
                "page" to "detail"
            )
        )
    }
}
