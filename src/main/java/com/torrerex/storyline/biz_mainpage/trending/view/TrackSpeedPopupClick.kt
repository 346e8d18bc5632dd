/*
 * Logs the same play-speed popup click event as PlaySpeed075ClickTrack, built in a LinkedHashMap;
 * the page comes from the last recorded page info, or is null when there is none.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

import kotlinx.coroutines.CoroutineScope

import java.util.LinkedHashMap

/**
 * 功能弹窗点击
 */
class TrackSpeedPopupClick : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("function_popup_click", LinkedHashMap<String, Any?>().apply {
            put("page", OneTrackAnalytics.lastPageInfo()?.get("page"))
            put("popup_type", "play_setting")
            put("click_position", "play_speed")
        })
    }
}
