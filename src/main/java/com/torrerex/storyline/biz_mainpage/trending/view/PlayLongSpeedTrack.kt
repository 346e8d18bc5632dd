/*
 * Sends a play_long_speed event with page, from_page, the card's recommended episode number and
 * how far the seek bar has advanced as a whole percent.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

/**
 * 长按加速埋点
 */
internal class PlayLongSpeedTrack(private val card: ImmersiveVideoCard) {

    suspend operator fun invoke() {
        val map = mutableMapOf<String, Any?>()
        map["page"] = OneTrackAnalytics.lastPageInfo()?.get("page")
        map["from_page"] = OneTrackAnalytics.lastPageInfo()?.get("from_page")

        map["item_chapter"] = card.shortVideo?.recommendEpisodeNumber
        val pb = card.getControllerView().binding.seekBar
        // Progress over max times 100, truncated: progress 450 of max 1000 gives 45.
        val percent = (pb.progress.toFloat() / pb.max.toFloat() * 100).toInt()
        map["item_percent"] = percent

        OneTrackAnalytics.track("play_long_speed", map)
    }
}
