/*
 * Reports a long-press speed event with page info, current episode order and playback percent.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

class LongPressSpeedTrack(val view: PlayDetailHorizontalControllerView) {
    suspend fun track() {
        OneTrackAnalytics.track(
            "play_long_speed",
            mapOf(
                "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
                "from_page" to OneTrackAnalytics.lastPageInfo()?.get("from_page"),
                "item_chapter" to view.getCurEpisode()?.playOrder,
                "item_percent" to (view.binding.seekbarHorizontal.progress.toFloat() / view.binding.seekbarHorizontal.max * 100).toInt(),
            )
        )
    }
}
