/*
 * Sends a function_popup_expose event for the play_setting popup, carrying only the page from the
 * last page info, or null if there is none.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

/**
 * 播放设置曝光埋点
 */
internal class PlaySettingExposeTrack {

    suspend operator fun invoke() {
        val tr = OneTrackAnalytics.lastPageInfo()
        // 播放设置曝光埋点
        val map = mutableMapOf<String, Any?>()
        map["page"] = tr?.get("page")
        map["popup_type"] = "play_setting"

        OneTrackAnalytics.track("function_popup_expose", map)
    }
}
