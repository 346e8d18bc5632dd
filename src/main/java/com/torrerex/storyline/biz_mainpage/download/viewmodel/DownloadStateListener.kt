/*
 * Reacts to Media3DownloadManager callbacks by updating the entries in the view model's stateList
 * and its downloadingCount. Progress events recount how many listed episodes are not paused. For
 * the matching key, they also refresh that entry's state label, progress and byte strings.
 * Completion removes the entry and its selection, and errors reset the entry's figures. An entry
 * matches a callback when VideoDownloadCache.episodeKey of its data equals the callback key, while
 * start, pause, remove and resume go to a proxy that does nothing.
 */
package com.torrerex.storyline.biz_mainpage.download.viewmodel

import app.device.AppHelper
import app.downloadcache.VideoDownloadCache
import com.torrerex.storyline.base_data.video.entity.DownloadEntity
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

class DownloadStateListener(private val viewModel: DownloadManagerDoingViewModel) : Media3DownloadManager.Listener

{
    // Callbacks without their own handling here go to a proxy that does nothing
    private val delegate =
        Proxy.newProxyInstance(
            Media3DownloadManager.Listener::class.java
                .classLoader,
            arrayOf(Media3DownloadManager.Listener::class.java),
            NoOpInvocationHandler,
        ) as Media3DownloadManager.Listener

    override fun onStart(key: String) = delegate.onStart(key)

    override fun onProgress(key: String, progress: Float) {
        // The recount goes through requestThrottle. If pausedEntities is non-empty or the list is
        // empty, the count is 0. Otherwise it counts listed entries whose key VideoDownloadCache
        // does not report as paused, e.g. three entries with one paused give 2.
        viewModel.requestThrottle.submit {
            if (viewModel.pausedEntities.isNotEmpty()) {
                viewModel.downloadingCount = 0
                return@submit
            }
            // The loop walks a copy, so changes to stateList made elsewhere during the count do
            // not touch the iteration.
            val currentList = ArrayList(viewModel.stateList)
            if (currentList.isEmpty()) {
                viewModel.downloadingCount = 0
                return@submit
            }
            var pausedCount = 0

            currentList.forEach {
                val prepareDownloadKey =
                    VideoDownloadCache.episodeKey(it.data)
                val isPreparePause = VideoDownloadCache.isDownloadPaused(prepareDownloadKey)
                if (!isPreparePause) {
                    pausedCount++
                }

            }
            viewModel.downloadingCount = pausedCount

        }

        // The UI refresh is keyed per download by appending a fixed suffix to the download key.
        AppHelper.runDebounced(key + "manager_doing") {

            /// 更新UI相关

            val matchResult = viewModel.stateList.toList()
                .firstOrNull { matchesKey(key, it) } ?: return@runDebounced
            // Entries with no downloading holder get no UI update.
            val entity =
                matchResult.downloading

            ?: return@runDebounced
            entity.stateString.value =
                Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(key))
            entity.progress.floatValue = progress
            val downloadBytesSnapshot = Media3DownloadManager.getDownload(key)
            // A missing download shows as 0 bytes, and a negative count is clamped to 0 before
            // formatting.
            entity.bytesString.value = Media3DownloadManager.formatFileSize(
                (downloadBytesSnapshot?.bytesDownloaded ?: 0L).coerceAtLeast(0),
            )
            val totalBytesSnapshot = Media3DownloadManager.getDownload(key)
            // The total is read from a second getDownload call and follows the same rule: missing
            // or negative becomes 0.
            entity.totalBytesString.value = Media3DownloadManager.formatFileSize(
                (totalBytesSnapshot?.contentLength ?: 0L).coerceAtLeast(0),
            )
        }
    }

    override fun onPause(key: String) = delegate.onPause(key)

    override fun onRemove(key: String) = delegate.onRemove(key)

    override fun onResume(key: String) = delegate.onResume(key)

    override fun onComplete(key: String) {
        // Drops every entry for this key, then removes selected ids that matchesEpisodeOneId ties
        // to the key within the entries still listed.
        viewModel.stateList.removeAll { matchesKey(key, it) }

        val remainingList = ArrayList(viewModel.stateList)
        viewModel.selectedIdStateSet.removeAll {
            matchesEpisodeOneId(remainingList, key, it)
        }
    }

    override fun onError(key: String, error: Exception) {
        val valueList = viewModel.stateList.toList()
        // Returns without changes when no entry matches or it has no downloading holder. Otherwise
        // the progress goes back to 0 and both byte labels are emptied.
        val entity = valueList.firstOrNull { matchesKey(key, it) }?.downloading
            ?: return
        entity.stateString.value =
            Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(key))
        entity.progress.floatValue = 0f
        entity.bytesString.value = ""
        entity.totalBytesString.value = ""
    }

    companion object {
        private fun matchesKey(key: String, entity: DownloadEntity): Boolean =
            key == VideoDownloadCache.episodeKey(
                entity.data
            )

        /**
         * True only when the first entry in list matching key has an episodeOneId equal to the
         * given id. No match yields null, which never equals the non-null id.
         */
        private fun matchesEpisodeOneId(
            list: kotlin.collections.ArrayList<DownloadEntity>,
            key: String,
            episodeOneId: String
        ): Boolean {
            val entityIdOneId = list.firstOrNull { matchesKey(key, it) }?.data?.episodeOneId
            return episodeOneId == entityIdOneId;
        }
    }
    // Answers every proxied call with Unit, which matches the listener methods that return Unit.
    private object NoOpInvocationHandler : InvocationHandler {
        override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {
            return Unit
        }
    }
}
