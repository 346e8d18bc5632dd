/*
 * Sends a bullet-comment turn-off event from the detail page, with the source page, current
 * episode play order and percent played.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

/**
 * 弹幕关闭打点
 */
suspend fun PlayDetailActivity.bulletOffTrack(){
    val lastPageInfo = OneTrackAnalytics.lastPageInfo()
    val currentHolder = playerController?.currentHolder
    // A null chain gives the text "null".
    val item_chapter = currentHolder?.episode?.playOrder.toString()
    val player = currentHolder?.currentPlayer
    // Position 30000 of duration 120000 gives 25; no player gives 0.
    val item_percent = if (player != null) (player.currentPosition * 1f / player.duration * 100).toInt() else 0
    OneTrackAnalytics.track("bullet_turn_off", mutableMapOf<String, Any?>(
        Pair("page", "detail"),
        Pair("from_page", lastPageInfo?.get("from_page")),
        Pair("item_chapter", item_chapter),
        Pair("item_percent", item_percent),
    ))
}
