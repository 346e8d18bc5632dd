/*
 * Sends the content_comment_click event from two entry points: a function that takes a
 * ShortVideoVO, and a class that takes a ShortVideoEpisodeVOEntity and is invoked like a function.
 * Both send page and from_page from the last page info plus item_chapter, then merge in the item's
 * track params.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import java.util.LinkedHashMap

/**
 * Description: 埋点 - 评论
 */


internal suspend fun CommentClickTrack(vo: ShortVideoVO) {
    val track = OneTrackAnalytics
    val pageInfo = track.lastPageInfo()
    // LinkedHashMap keeps insertion order, and the toTrackParams entries go in last, so they
    // override matching keys.
    val params = LinkedHashMap<String, Any?>().apply {
        put("page", pageInfo?.get("page"))
        put("from_page", pageInfo?.get("from_page"))
        put("item_chapter", vo.recommendEpisodeNumber)
        putAll(vo.toTrackParams())
    }

    track.track("content_comment_click", params)
}

/**
 *
 * 点击评论上报；
 */
class CommentClickTrack(private val entity: ShortVideoEpisodeVOEntity) {
    suspend operator fun invoke() {
        OneTrackAnalytics.run {
            val pageInfo = lastPageInfo()
            // Here item_chapter comes from playOrder rather than recommendEpisodeNumber.
            track("content_comment_click", mutableMapOf<String, Any?>(
                "page" to pageInfo?.get("page"),
                "from_page" to pageInfo?.get("from_page"),
                "item_chapter" to entity.playOrder
            ).apply {
                this.putAll(entity.toTrackParams())
            })
        }
    }
}
