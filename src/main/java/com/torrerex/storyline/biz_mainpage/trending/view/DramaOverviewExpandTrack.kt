/*
 * Records a content_item_click event when the drama synopsis is expanded. It sends the last page
 * value, a fixed expand marker and the recommended chapter, plus the episode's own track
 * parameters.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.suspendLastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

/**
 * 簡介展開的埋点
 * <p>
 * 埋点：簡介展開点击(content_item_click)
 */
class DramaOverviewExpandTrack(private val view: ControllerView) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val lastPageInfo =  OneTrackAnalytics.suspendLastPageInfo()
        val trackParams = mutableMapOf(
            "page" to lastPageInfo?.get("page"),
            "drama_overview" to "expand",
            "item_chapter" to view.oneId?.recommendEpisodeNumber,
        )
        // Merged last, so any episode key that matches page or item_chapter replaces the value set
        // above.
        view.oneId?.toTrackParams()?.let { trackParams.putAll(it) }
        OneTrackAnalytics.track("content_item_click", trackParams)
    }
}
