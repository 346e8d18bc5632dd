/*
 * Sends item_serial_click with page fixed to recommend and item_docid set to the video's oneId,
 * followed by the video's track params.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams

import java.util.LinkedHashMap

/**
 * Description: 埋点 - 进入视频详情页
 */


internal suspend fun SerialClickTrack(vo: ShortVideoVO) {
    val track = OneTrackAnalytics

    val params = LinkedHashMap<String, Any?>().apply {
        put("page", "recommend")
        put("item_docid", vo.oneId)
    }
    // These are put in afterwards, so toTrackParams can override page or item_docid.
    params.putAll(vo.toTrackParams())

    track.track("item_serial_click", params)
}
