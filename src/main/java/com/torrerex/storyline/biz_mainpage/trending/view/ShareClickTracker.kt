/*
 * Sends a content_share_click event with the last recorded page and from-page, the episode's play
 * order and the episode's own tracking parameters.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams

/**
 * 分享点击埋点上报器。
 *
 * 依赖：[OneTrackAnalytics]、[lastPageInfo]、[toTrackParams]
 */
class ShareClickTracker(private val entity: ShortVideoEpisodeVOEntity) {
    suspend fun track() {
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        val params = mutableMapOf<String, Any?>(
            "page" to pageInfo?.get("page"),
            "from_page" to pageInfo?.get("from_page"),
            "item_chapter" to entity.playOrder
        )
        // These are merged after the base keys, so a page, from_page or item_chapter among the
        // track params replaces the value set above.
        params.putAll(entity.toTrackParams())
        OneTrackAnalytics.track("content_share_click", params)
    }
}
