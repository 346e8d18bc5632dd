/*
 * Sends a hot comment click analytics event for the detail page when run as a suspend function,
 * with the comment text, chapter and current episode fields.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

class HotCommentClickLambda(
    private val content: String,
    private val chapter: Int,
    private val view: PlayDetailControllerView
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val trackParams = mutableMapOf<String, Any?>(
            "page" to "detail",
            "content" to content,
            "item_chapter" to chapter
        )
        // Episode fields are merged after the fixed keys, so a clashing episode key replaces them;
        // with no episode only three keys are sent.
        view.currentEpisode?.toTrackParams()?.let { trackParams.putAll(it) }
        OneTrackAnalytics.track("hot_comment_click", trackParams)
    }
}
