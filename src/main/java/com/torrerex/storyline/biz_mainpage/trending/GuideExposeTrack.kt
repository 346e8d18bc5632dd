/*
 * Sends one new-user guide exposure event for the double-collect guide on the detail page, with
 * fixed parameters.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics

import kotlin.collections.mapOf

/**
 * 新手引导曝光埋点
 */
suspend fun PlayDetailActivity.guideExposeTrack(){
    OneTrackAnalytics.track(
        "new_user_guide_expose", mapOf(
            "guide_type" to "double_collect",
            "page" to "detail",
        )
    )
}
