/*
 * Reports a click on the related-drama recommendation button, taking the page value from the last
 * recorded page info.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

/**
 * 追踪"相关短剧推荐"按钮点击事件
 */
class RelateDramaClickTracker(private val holder: DetailViewHolder) {

    suspend fun track() {
        val lastPageParams = OneTrackAnalytics.lastPageInfo()
        // page is null when there is no last page info, and item_chapter falls back to 1 when
        // there is no current episode.
        OneTrackAnalytics.track(
            "function_button_click",
            mutableMapOf(
                "page" to lastPageParams?.get("page"),
                "button" to "rec_relate_drama",
                "item_docid" to holder.videoId,
                "item_title" to holder.seriesId,
                "item_chapter" to (holder.currentEpisode?.playOrder ?: 1),
            )
        )
    }
}
