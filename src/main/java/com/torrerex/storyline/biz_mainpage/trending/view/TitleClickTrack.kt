/*
 * Sends function_button_click for a tap on the drama title, with the last page and the video's
 * track params.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams

/**
 * 剧名埋点
 */

internal suspend fun TitleClickTrack(vo: ShortVideoVO) {
    val track = OneTrackAnalytics
    val pageInfo = track.lastPageInfo()

    val params = mutableMapOf<String, Any?>(
        "page" to pageInfo?.get("page"),
        "button" to "drama_title",
        "item_chapter" to (vo.recommendEpisodeNumber ?: 1),
    )


    // Unlike the other events, this one leaves out traceKv.
    params.putAll(vo.toTrackParams().filter {
        it.key != "traceKv"
    })

    track.track("function_button_click", params)
}
