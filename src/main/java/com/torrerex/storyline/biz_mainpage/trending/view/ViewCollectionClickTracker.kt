/*
 * Reports a click on the view-collection button of the detail page to OneTrackAnalytics, with
 * fixed page and button values.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics

/**
 * 跟踪"查看合集"按钮点击
 */
class ViewCollectionClickTracker {

    suspend fun track() {
        OneTrackAnalytics.track(
            "function_button_click",
            mapOf(
                "page" to "detail",
                "button" to "view_collection_click"
            )
        )
    }
}
