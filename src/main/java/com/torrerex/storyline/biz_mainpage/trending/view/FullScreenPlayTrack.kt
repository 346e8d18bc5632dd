/*
 * Reports a tap on the full-screen play button as a "function_button_click" event, tagged with the
 * last page and the held episode's track params.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams

/**
 *全屏播放Icon点击
 */
class FullScreenPlayTrack(private val holder: DetailViewHolder) {
    suspend operator fun invoke() {
        // No event is sent when the holder has no episode.
        val entity = holder.episode ?: return
        OneTrackAnalytics.run {
            this.track(
                "function_button_click",
                mutableMapOf<String, Any?>(
                    "page" to lastPageInfo()?.get("page"),
                    "button" to "full_screen_play"
                ).apply { putAll(entity.toTrackParams()) }
            )
        }
    }
}
