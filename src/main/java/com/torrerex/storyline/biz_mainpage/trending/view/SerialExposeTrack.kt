/*
 * Sends an item_serial_expose event with page fixed to recommend, the video's oneId as item_docid,
 * and whatever entries toTrackParams adds.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams

/**
 * 连续剧曝光埋点
 */
internal class SerialExposeTrack(private val vo: ShortVideoVO) {

    suspend operator fun invoke() {
        val params = mutableMapOf<String, Any?>()
        params["page"] = "recommend"
        params["item_docid"] = vo.oneId
        // Added last, so toTrackParams entries replace page or item_docid if they share a key.
        params.putAll(vo.toTrackParams())

        OneTrackAnalytics.track("item_serial_expose", params)
    }
}
