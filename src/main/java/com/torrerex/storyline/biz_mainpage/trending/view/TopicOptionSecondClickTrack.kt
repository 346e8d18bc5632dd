/*
 * Reports a tap on the second option of the bullet topic vote popup. It sends that option's
 * description as click_position, plus the episode's track params when the holder has one.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.main.entity.TopicOption
import com.torrerex.storyline.base_data.video.entity.toTrackParams

/**
 *
 * 话题投票弹窗第二个选项点击上报；
 */
class TopicOptionSecondClickTrack(private val options: List<TopicOption>, private val holder: DetailViewHolder) {
    suspend operator fun invoke() {
        OneTrackAnalytics.track("function_popup_click", mutableMapOf<String, Any?>(
                "popup_type" to "bullet_topic_vote",
                "page" to "detail",
                "click_position" to options[1].optionDesc.orEmpty()
        ).apply {
            putAll(holder.episode?.toTrackParams() ?: mutableMapOf())
        })
    }

}
