/*
 * Pauses one episode in both Media3DownloadManager and VideoDownloadCache. It then recounts the
 * listed episodes that are not paused into downloadingCount, and after 500 ms refreshes that
 * entity's state label from the manager.
 */
package com.torrerex.storyline.biz_mainpage.download.viewmodel

import app.downloadcache.VideoDownloadCache
import com.torrerex.storyline.base_data.video.entity.DownloadEntity
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Typed as suspend (CoroutineScope) -> Unit, so an instance can be passed as a coroutine block;
 * the scope argument is not read.
 */
class PauseDownloadSuspend (private val entity: DownloadEntity, private val model: DownloadManagerDoingViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val episodeKey = VideoDownloadCache.episodeKey(entity.data)
        Media3DownloadManager.pause(episodeKey)
        VideoDownloadCache.pauseDownload(episodeKey)
        val currentList = ArrayList(model.stateList)

        /// 更新downloadingCount

        var pausedCount = 0
        // Counts entries whose key is not reported paused, e.g. three entries with only this one
        // paused give 2.
        currentList.forEach {
            val episodeKey1 = VideoDownloadCache.episodeKey(it.data)
            val isPause = VideoDownloadCache.isDownloadPaused(episodeKey1)
            if (isPause.not()) {
                pausedCount++
            }
        }
        model.downloadingCount = pausedCount
        delay(500L)
        // The label is left unchanged when the entity has no downloading holder.
        entity.downloading?.stateString?.value =
            Media3DownloadManager.getStateString(
                Media3DownloadManager.getDownloadState(
                    episodeKey
                )
            )
    }
}
