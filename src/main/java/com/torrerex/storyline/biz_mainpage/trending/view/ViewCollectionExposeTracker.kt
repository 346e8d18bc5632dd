/*
 * Reports an exposure of the view-collection button of the detail page to OneTrackAnalytics, with
 * fixed page and button values.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics

/**
 * 跟踪"查看合集"按钮曝光
 */
class ViewCollectionExposeTracker {

    suspend fun track() {
        OneTrackAnalytics.track(
            "function_button_expose",
            mapOf(
                "page" to "detail",
                "button" to "view_collection_expose"
            )
        )
    }
}
