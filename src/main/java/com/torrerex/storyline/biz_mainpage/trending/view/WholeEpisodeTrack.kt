/*
 * Reports a whole-episode click in landscape, merging fixed fields, the last page info and the
 * current episode's own tracking parameters into one map.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams

class WholeEpisodeTrack(val view: PlayDetailHorizontalControllerView) {
    suspend fun track() {
        val page = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            "content_item_whole_episode",
            mutableMapOf(
                "click_type" to "whole_episode",
                "item_chapter" to (view.getCurEpisode()?.playOrder ?: 1),
                "page" to page?.get("page"),
                "from_page" to page?.get("from_page"),
                "screen_status" to "Landscape"
            ).apply {
                // Runs after the base fields are set, so any matching key from the episode's
                // parameters overwrites them.
                view.getCurEpisode()?.toTrackParams()?.let { putAll(it) }
            }
        )
    }
}
