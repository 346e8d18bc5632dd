/*
 * Sends a content_item_click event for an actor grid video, merging fixed page fields with the
 * video's own tracking params.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams

/**
 * 演员栅格内容点击埋点。
 */
internal class ContentClickTrackAction(
    private val video: RecommendShortVideoVO,
    private val pageInfo: Map<String, Any?>?,
    private val index: Int
) {
    suspend fun track() {
        val videoParams = video.toTrackParams()
        // item_position is one-based, so index 4 gives 5. putAll runs last, so any same-named key
        // from toTrackParams replaces these values.
        val params = mutableMapOf<String, Any?>(
            "page" to "actor_info",
            "from_page" to pageInfo?.get("from_page"),
            "item_position" to (index + 1)
        ).apply {
            putAll(videoParams)
        }
        OneTrackAnalytics.track(
            "content_item_click",
            params
        )
    }
}
