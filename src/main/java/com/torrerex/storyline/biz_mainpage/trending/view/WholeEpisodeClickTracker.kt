/*
 * Reports a whole-episode click in portrait mode, combining the last page info, the chapter and
 * the current episode's tracking params into one event.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams

/**
 * 跟踪"全集播放"按钮点击
 */
class WholeEpisodeClickTracker(private val holder: DetailViewHolder) {

    suspend fun track() {
        val lastPageParams = OneTrackAnalytics.lastPageInfo()
        // page and from_page are null when there is no last page info, and the chapter falls back
        // to 1 when there is no current episode.
        val param = mutableMapOf<String, Any?>(
            "click_type" to "whole_episode",
            "item_chapter" to (holder.currentEpisode?.playOrder ?: 1),
            "page" to lastPageParams?.get("page"),
            "from_page" to lastPageParams?.get("from_page"),
            "screen_status" to "Portrait"
        )

        // 追加剧集埋点参数
        holder.currentEpisode?.toTrackParams()?.let {
            // Episode params are added last, so any key they share with the base entries above
            // replaces that entry.
            param.putAll(it)
        }

        // 统计全集播放点击
        OneTrackAnalytics.track(
            "content_item_whole_episode",
            param
        )
    }
}
