/*
 * A suspend function object that, when invoked, tracks the given map as a
 * "content_item_video_over" event, ignoring its scope.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics

import kotlinx.coroutines.CoroutineScope

internal class VideoDetailOverTrack(
    private val map: Map<String, Any>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("content_item_video_over", map)
    }
}
