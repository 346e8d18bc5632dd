/*
 * A suspend function object that, when invoked with any CoroutineScope, sends the
 * content_item_video_over event with the given map through OneTrackAnalytics.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

// Reports the "video over" tracking event
internal class ImmersiveVideoOverTrack(
    private val map: Map<String, Any>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("content_item_video_over", map)
    }
}
