/*
 * A suspend function object that, when invoked with any CoroutineScope, tracks
 * content_item_video_play with the given string map.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics

import kotlinx.coroutines.CoroutineScope

internal class VideoDetailPlayTrack(
    private val map: Map<String, String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("content_item_video_play", map)
    }
}
