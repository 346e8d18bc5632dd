/*
 * Reports a medal icon click to analytics, copying the page and source page from the last recorded
 * page info.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

class MedalClickTrack(private val viewModel: FollowActorsViewModel) {

    suspend operator fun invoke() {
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        // Both page values stay null when no page info exists, and any type other than 1 is
        // reported as fans.
        val params = mapOf<String, Any?>(
            "page" to lastPageInfo?.get("page"),
            "from_page" to lastPageInfo?.get("from_page"),
            "click_area" to (if (viewModel.type == 1) "follow" else "fans")
        )
        OneTrackAnalytics.track("icon_medal_click", params)
    }
}
