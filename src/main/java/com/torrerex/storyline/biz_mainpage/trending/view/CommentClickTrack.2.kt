package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams

/**
 *
 * 点击评论上报；
 */
class CommentClickTrack(private val entity: ShortVideoEpisodeVOEntity) {
    suspend operator fun invoke() {
        OneTrackAnalytics.run {
            // Page and from_page both come from one lastPageInfo() read; both are null when it has
            // none.
            val pageInfo = lastPageInfo()
            track("content_comment_click", mutableMapOf<String, Any?>(
                "page" to pageInfo?.get("page"),
                "from_page" to pageInfo?.get("from_page"),
                "item_chapter" to entity.playOrder
            ).apply {
                // Episode params go in last and replace any same-named key above.
                this.putAll(entity.toTrackParams())
            })
        }
    }
}
