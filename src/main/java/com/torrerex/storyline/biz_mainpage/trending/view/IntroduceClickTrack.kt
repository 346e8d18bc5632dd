/*
 * Sends a content_item_introduce_click event carrying page and from_page from the last page info,
 * plus the chapter given to the constructor.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

/**
 * 介绍按钮点击埋点
 */
internal class IntroduceClickTrack(private val chapter: Int) {

    suspend operator fun invoke() {
        val tr = OneTrackAnalytics.lastPageInfo()
        val params = mutableMapOf<String, Any?>()
        // Null page info leaves both entries as null values rather than omitting them.
        params["page"] = tr?.get("page")
        params["from_page"] = tr?.get("from_page")
        params["item_chapter"] = chapter

        OneTrackAnalytics.track("content_item_introduce_click", params)
    }
}
