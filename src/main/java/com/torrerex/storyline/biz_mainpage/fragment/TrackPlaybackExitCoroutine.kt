/*
 * Suspend block that sends the playback_screen_exit analytics event, building its parameters from
 * the given video when the block runs.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

/**
 * 埋点回放退出
 */
class TrackPlaybackExitCoroutine(
    private val vo: ShortVideoVO,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("playback_screen_exit", vo.toTrackParams())
    }
}
