/*
 * Suspend block that loads one playback page for a video, passing along the video currently shown.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import app.collect.CollectAndHistoryManager
import kotlinx.coroutines.CoroutineScope

/**
 * 加载回放列表
 */
class LoadPlaybackCoroutine(
    private val videoId: String,
    private val page: Int,
    private val pageSize: Int,
    private val fragment: TrendingFragment,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Read when the block runs, not when it is built; null if no adapter or holder exists yet.
        val currentVideo = fragment.adapter?.currentHolder?.getShortVideo()
        CollectAndHistoryManager.loadPlayback(videoId, page, pageSize, currentVideo = currentVideo)
    }
}
