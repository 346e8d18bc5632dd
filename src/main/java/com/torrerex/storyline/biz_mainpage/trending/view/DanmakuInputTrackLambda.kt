package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

/**
 * The danmaku input sheet opened from the play screen, with the same keys as the sheet's own
 * bullet_send and bullet_turn_off events.
 */
class DanmakuInputTrackLambda(
    private val view: PlayDetailControllerView,
    private val percent: Int,
    private val track: Map<String, Any?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val params = mutableMapOf<String, Any?>(
            "page" to "detail",
            "from_page" to OneTrackAnalytics.lastPageInfo()?.get("from_page"),
            "item_chapter" to track["item_chapter"],
            "item_percent" to percent
        )
        // Added last, so keys in track override page, from_page, item_chapter and item_percent
        // above.
        params += track
        OneTrackAnalytics.track("bullet_input_click", params)
    }
}
