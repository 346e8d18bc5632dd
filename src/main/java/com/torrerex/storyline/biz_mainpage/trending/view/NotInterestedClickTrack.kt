/*
 * Sends a function_popup_click event for the not_interested choice in the play_setting popup, with
 * the page from the last page info and the item's position and chapter.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

/**
 * 不感兴趣点击埋点
 */
internal class NotInterestedClickTrack(
    private val position: Int,
    private val chapter: Int
) {

    suspend operator fun invoke() {
        val map = mutableMapOf<String, Any?>()
        val tr = OneTrackAnalytics.lastPageInfo()
        // Unlike the introduce click, no from_page is sent here.
        map["page"] = tr?.get("page")

        map["popup_type"] = "play_setting"
        map["click_position"] = "not_interested"
        map["item_position"] = position
        map["item_chapter"] = chapter

        OneTrackAnalytics.track("function_popup_click", map)
    }
}
