/*
 * Resumes one episode's download in both the Media3 manager and the cache, then refreshes the view
 * model's count of unfinished downloads and, after a half-second wait, the entity's status text.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.torrerex.storyline.base_data.video.entity.DownloadEntity
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import app.downloadcache.VideoDownloadCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ResumeDownloadTask(
    private val entity: DownloadEntity,
    private val model: DownloadViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val cacheKey = VideoDownloadCache.episodeKey(entity.data)
        Media3DownloadManager.resume(cacheKey)
        VideoDownloadCache.resumeDownload(cacheKey)
        // Counts over a copy of downloadingList; entries whose Media3 download is already complete
        // are left out.
        model.setDownloadingCount(ArrayList(model.downloadingList).count { !Media3DownloadManager.isDownloadCompleted(VideoDownloadCache.episodeKey(it.data)) })
        delay(500)
        // Skipped when downloading or its stateString is null.
        entity.downloading?.stateString?.value =
            Media3DownloadManager.getStateString(
                Media3DownloadManager.getDownloadState(cacheKey)
            )
    }
}
