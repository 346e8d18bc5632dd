/*
 * Suspend block that syncs the collect state of the given video and series through
 * CollectAndHistoryManager.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import app.collect.CollectAndHistoryManager
import kotlinx.coroutines.CoroutineScope

class LoadEpisodeCoroutine(
    private val videoId: String,
    private val seriesId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CollectAndHistoryManager.syncCollectState(videoId, seriesId)
    }
}
