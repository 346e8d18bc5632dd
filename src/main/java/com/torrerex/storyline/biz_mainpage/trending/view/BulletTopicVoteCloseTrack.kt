/*
 * Reports a tap on the close control of the bullet topic vote popup on the detail page as a
 * "function_popup_click" event.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.toTrackParams

/**
 *
 * 话题投票弹窗关闭点击上报；
 */
class BulletTopicVoteCloseTrack(private val holder: DetailViewHolder) {
    suspend operator fun invoke() {
        OneTrackAnalytics.track("function_popup_click", mutableMapOf<String, Any?>(
            "popup_type" to "bullet_topic_vote",
            "page" to "detail",
            "click_position" to "close"
        ).apply {
            // With no episode an empty map is merged, so the event still goes out with only the
            // three fixed keys.
            putAll(holder.episode?.toTrackParams() ?: mutableMapOf())
        })
    }

}
