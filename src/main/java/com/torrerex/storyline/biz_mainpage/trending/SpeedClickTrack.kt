/*
 * Reports a speed-button click, taking page and from_page from the last recorded page info rather
 * than a fixed value, plus the current episode's play order.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

/**
 * 倍速点击
 */
suspend fun PlayDetailActivity.speedClickTrack(){
    val lastPageInfo = OneTrackAnalytics.lastPageInfo()

    OneTrackAnalytics.track("content_item_speed_click", mutableMapOf(
        Pair("page", lastPageInfo?.get("page")),
        Pair("from_page", lastPageInfo?.get("from_page")),
        Pair("item_chapter",  playerController?.currentHolder?.episode?.playOrder)))

}
