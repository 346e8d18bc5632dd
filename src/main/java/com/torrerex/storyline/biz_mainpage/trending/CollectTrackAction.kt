/*
 * Reports a collect or uncollect click on one episode to OneTrackAnalytics, combining the player's
 * current state, the last page info and the episode's own track parameters into one event.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

class CollectTrackAction(
    private val activity: PlayDetailActivity,
    private val index: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        // index is read when invoked, so it must still be valid in episodeList then.
        val episode = activity.episodeList[index]
        val episodeInfoMap = episode.toTrackParams()

        val map = mutableMapOf<String, Any?>().apply {
            // A missing controller or holder counts as uncollect.
            put("click_type", if (activity.playerController?.currentHolder?.isCollected == true) "collect" else "uncollect")
            put("item_chapter", "${episode.playOrder}")
            put("item_position", activity.playerController?.itemPosition ?: 1)
            put("page", lastPageInfo?.get("page"))
            put("from_page", lastPageInfo?.get("from_page"))
            activity.videoDetail.traceKv?.takeIf { it.isNotEmpty() }?.let {
                put("traceKv", it)
            }
            // Added last, so episode params override same-named keys above.
            putAll(episodeInfoMap)
        }
        OneTrackAnalytics.track("content_item_collect", map)
    }
}
