package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

/**
 * 埋点
 * 埋点：hot_comment_expose
 */
class HotCommentExposeTrack(private val content: String, private val itemChapter: Int, private val view: PlayDetailControllerView) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        val trackParams = mutableMapOf(
            "page" to lastPageInfo?.get("page"),
            "content" to content,
            "item_chapter" to itemChapter
        )
        // traceKv is left out of this event
        view.currentEpisode?.toTrackParams()?.let {
            // Only traceKv is dropped; every other key from toTrackParams is kept and overrides
            // page, content or item_chapter if it has the same name.
            trackParams.putAll(it.filterKeys { key -> key != "traceKv" })
        }

        // itemChapter comes from the caller, not from oneId, so the exposed chapter may differ
        // from the current episode.
        OneTrackAnalytics.track("hot_comment_expose", trackParams)
    }
}
