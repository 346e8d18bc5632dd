/*
 * Sends content_share_click with page and from_page from the last page info, the recommended
 * episode number as item_chapter, and the video's track params.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams

import java.util.LinkedHashMap

/**
 * Description: 埋点 - 分享
 */


internal suspend fun ShareClickTrack(vo: ShortVideoVO) {
    val track = OneTrackAnalytics
    val pageInfo = track.lastPageInfo()
    // If there is no page info, page and from_page are sent as null; the track params go in last
    // and replace any matching keys.
    val params = LinkedHashMap<String, Any?>().apply {
        put("page", pageInfo?.get("page"))
        put("from_page", pageInfo?.get("from_page"))
        put("item_chapter", vo.recommendEpisodeNumber)
        putAll(vo.toTrackParams())
    }

    track.track("content_share_click", params)
}
