/*
 * Wraps a tracking call as a suspend function of CoroutineScope, so it can be passed where such a
 * lambda is expected.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

/**
 * 上报分享事件
 */
internal class ImmersiveShareTrack(
    private val map: Map<String, Any?>
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is not used; the stored map goes out as the share event's properties.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("content_item_share", map)
    }
}
