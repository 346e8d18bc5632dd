/*
 * Sends a detail-page function_button_click event whose button value follows the clean-play flag
 * fixed at construction, plus the owner's episode play order, which is read when track runs and is
 * null if no episode is set.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics

/**
 * "开启/关闭纯净播放"按钮点击上报。
 *
 * 依赖：[OneTrackAnalytics]
 */
class CleanPlayTracker(
    private val isCleanPlay: Boolean,
    private val owner: DetailViewHolder,
) {
    suspend fun track() {
        OneTrackAnalytics.track("function_button_click", mutableMapOf<String, Any?>(
            "page" to "detail",
            "button" to if (isCleanPlay) "play_clean" else "play_clean_off",
            "item_chapter" to owner.episode?.playOrder,
        ))
    }
}
