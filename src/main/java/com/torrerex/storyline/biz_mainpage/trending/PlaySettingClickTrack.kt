/*
 * Reports a play-setting icon click on the detail page, with the current episode's play order, or
 * null without one.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics

/**
 * 点击视频设置
 */
suspend fun PlayDetailActivity.playSettingClickTrack() {
    OneTrackAnalytics.track("function_button_click", mutableMapOf(
            "page" to "detail",
            "button" to "play_setting_icon",
            "item_chapter" to playerController?.currentHolder?.episode?.playOrder)
    )
}
