/*
 * Reports a "play_long_speed" analytics event with the last page and source page, the episode's
 * play order and the playback percent.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

suspend inline fun DetailViewHolder.trackPlayLongSpeed() {
    // The percent truncates progress/max×100, so progress 30 of max 120 gives 25.
    OneTrackAnalytics.track(
        "play_long_speed", mapOf(
            "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
            "from_page" to OneTrackAnalytics.lastPageInfo()?.get("from_page"),
            "item_chapter" to episode?.playOrder,
            "item_percent" to (controllerView.binding.seekbar.progress / controllerView.binding.seekbar.max.toFloat() * 100).toInt()
        )
    )
}
