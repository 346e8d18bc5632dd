/*
 * Reports a speed button click with the last page info and the current episode order.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

class SpeedClickTrack(private val view: PlayDetailHorizontalControllerView) {
    suspend fun track() {
        val page = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            "content_item_speed_click", mutableMapOf(
                "page" to page?.get("page"),
                "from_page" to page?.get("from_page"),
                "item_chapter" to (view.getCurEpisode()?.playOrder ?: 1),
            )
        )
    }
}
