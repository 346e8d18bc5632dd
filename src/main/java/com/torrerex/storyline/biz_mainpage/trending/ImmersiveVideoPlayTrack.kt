package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

// Reports the "video play" tracking event
internal class ImmersiveVideoPlayTrack(
    private val map: Map<String, String>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Unlike the over event, values here are strings only; the scope parameter goes unused.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Sends the same map under the play event name.
        OneTrackAnalytics.track("content_item_video_play", map)
    }
}
