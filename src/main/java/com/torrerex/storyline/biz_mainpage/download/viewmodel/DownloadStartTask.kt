/*
 * Invoked as a suspend function with a scope, it fetches fresh URLs for the episode, re-queues the
 * download under its cache key and copies the manager's state text into the entity's observable
 * field.
 */
package com.torrerex.storyline.biz_mainpage.download.viewmodel

import app.downloadcache.VideoDownloadCache
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.video.entity.DownloadEntity
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Restarts an episode's download with its first clarity and refreshes the displayed state.
class DownloadStartTask(
    private val entity: DownloadEntity,
    private val model: DownloadManagerDoingViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any failure, including a null oneId, is swallowed, so the task ends silently.
        runCatching {
            val data = entity.data
            // A null URL list ends the task without touching the download.
            val urls = model.listHelper.handle403Error(
                data.oneId!!,
                data.playOrder,
                IdUtils.getDeviceId(),
                ""
            ) ?: return@runCatching
            val clarity = urls.firstOrNull()
            val url = clarity?.url
            if (url != null) {
                val uniqueKey = VideoDownloadCache.episodeKey(data)
                Media3DownloadManager.resume(uniqueKey)
                Media3DownloadManager.start(uniqueKey, url)
                // The state is read once, half a second after start; later changes are not copied
                // here.
                delay(500)
                entity.downloading?.stateString?.let {
                    it.value = Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(uniqueKey))
                }
            }
        }
    }
}
