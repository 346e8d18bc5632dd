package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

/** A hot comment showed under the play screen's description (hot_comment_expose). */
class HotCommentExposeTrackLambda(
    private val content: String,
    private val chapter: Int,
    private val view: PlayDetailControllerView
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val trackParams = mutableMapOf<String, Any?>(
            "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
            "content" to content,
            "item_chapter" to chapter
        )
        view.currentEpisode?.toTrackParams()?.let { trackParams.putAll(it) }
        OneTrackAnalytics.track("hot_comment_expose", trackParams)
    }
}
