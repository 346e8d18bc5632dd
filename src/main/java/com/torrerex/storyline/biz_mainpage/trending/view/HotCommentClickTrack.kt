/*
 * Reports a hot_comment_click event carrying the comment text, a caller-given chapter number, the
 * last page value and the episode's track parameters.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

/**
 * 埋点
 * 埋点：hot_comment_click
 */
class HotCommentClickTrack(private val content: String, private val itemChapter: Int, private val view: ControllerView) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        val trackParams = mutableMapOf(
            "page" to lastPageInfo?.get("page"),
            "content" to content,
            "item_chapter" to itemChapter
        )

        // traceKv is left out of this event
        view.oneId?.toTrackParams()?.let {
            // Episode keys are merged after content and item_chapter, so a matching episode key
            // overrides the caller's values; only traceKv is dropped.
            trackParams.putAll(it.filterKeys { key -> key != "traceKv" })
        }

        OneTrackAnalytics.track("hot_comment_click", trackParams)
    }
}
