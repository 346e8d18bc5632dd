/*
 * Fetches a playable URL for one episode and starts its Media3 download under the episode's cache
 * key, then after half a second writes the manager's state text into the entity. All work sits
 * inside runCatching, so any exception, including a null oneId, ends the task without a result.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.video.entity.DownloadEntity
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import app.downloadcache.VideoDownloadCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class StartDownloadTask(
    private val entity: DownloadEntity,
    private val model: DownloadViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            val episode = entity.data
            // A null list, an empty list or a null URL on the first entry ends the task before any
            // download starts.
            val clarityList = model.idleTracker.handle403Error(
                episode.oneId!!,
                episode.playOrder,
                IdUtils.deviceId,
                "",
            ) ?: return@runCatching
            val clarity = clarityList.firstOrNull() ?: return@runCatching
            val url = clarity.url ?: return@runCatching
            val cacheKey = VideoDownloadCache.episodeKey(episode)
            Media3DownloadManager.resume(cacheKey)
            Media3DownloadManager.start(cacheKey, url)
            delay(500)
            entity.downloading?.stateString?.value =
                Media3DownloadManager.getStateString(
                    Media3DownloadManager.getDownloadState(cacheKey)
                )
        }
    }
}
