/*
 * Sends the content_item_collect analytics event for a video card, combining click details, the
 * last page info and the video's track params in one map.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams

/**
 * Description: 埋点 - 收藏
 */


internal suspend fun CollectClickTrack(vo: ShortVideoVO, view: ImmersiveVideoCard, isDoubleClick: Boolean) {
    val track = OneTrackAnalytics
    val pageInfo = track.lastPageInfo()
    val params = vo.toTrackParams()
    // click_type reflects view.isLiked at call time, and item_position is one-based, so adapter
    // position 0 is sent as 1.
    val mapParams = mutableMapOf<String, Any?>(
        "click_type" to if (view.isLiked) "collect" else "uncollect",
        "item_chapter" to vo.recommendEpisodeNumber,
        "item_position" to view.getAdapterPosition() + 1,
        "page" to pageInfo?.get("page"),
        "from_page" to pageInfo?.get("from_page"),
        "action_type" to (if (isDoubleClick) {
            "double_click"
        } else {
            "icon_click"
        })
    )


    var traceKv:String? = vo.traceKv
    // A null or empty traceKv is left out.
    if(traceKv?.isNotEmpty() == true){
        mapParams["traceKv"] = traceKv
    }

    // These are merged last, so any key that toTrackParams also produces overrides the value set
    // above.
    mapParams.putAll(params)

    track.track("content_item_collect", mapParams)
}
