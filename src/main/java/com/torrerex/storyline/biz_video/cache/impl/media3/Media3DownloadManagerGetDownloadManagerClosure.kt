/*
 * Turns Media3 download events into calls on the listeners kept by Media3DownloadManager, keyed by
 * the download request id. Each state change first sends onState to every listener for that key,
 * then runs per-state work: completion, failure, pause or removal. Terminal and stopping states
 * also drop or reset the shared speed tracker for the key and stop its periodic progress job.
 * While a download is in progress, the job is started again so progress keeps being pushed between
 * Media3 callbacks.
 */
package com.torrerex.storyline.biz_video.cache.impl.media3

import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import com.blankj.utilcode.util.LogUtils

/**
 * Media3 下载管理器监听器
 */
class Media3DownloadManagerGetDownloadManagerClosure : DownloadManager.Listener {
    override fun onDownloadChanged(
        manager: DownloadManager,
        download: Download,
        finalException: Exception?
    ) {
        // The request id is the key for listener lookup and the speedTrackers map. Its hashCode is
        // the id given to onState and to stopPeriodicProgressUpdate.
        val key = download.request.id
        LogUtils.dTag(
            "Media3DownloadManager",
            "onDownloadChanged: $key, state=${download.state}, progress=${download.percentDownloaded}"
        )

        // Sent before the state switch, so listeners see every state, including queued and
        // restarting, which get no callback of their own.
        Media3DownloadManager.notifyListeners(key) {
            it.onState(EpisodeKey.of(key), key.hashCode(), DownloadState.of(download.state))
        }
        when (download.state) {
            // Completed and failed both remove the tracker and stop the 300 ms job, so no more
            // progress is pushed for a download that has ended.
            Download.STATE_COMPLETED -> {
                Media3DownloadManager.notifyListeners(key) { listener -> listener.onComplete(key) }
                Media3DownloadManager.speedTrackers.remove(key)
                Media3DownloadManager.stopPeriodicProgressUpdate(key.hashCode())
            }

            Download.STATE_FAILED -> {
                LogUtils.eTag("Media3DownloadManager", "Download failed: $key, error=${finalException?.message}")
                // A failure without an exception reaches listeners only through the onState call
                // above.
                if (finalException != null) {
                    Media3DownloadManager.notifyListeners(key) { listener -> listener.onError(key, finalException) }
                }
                Media3DownloadManager.speedTrackers.remove(key)
                Media3DownloadManager.stopPeriodicProgressUpdate(key.hashCode())
            }

            // This branch runs each time Media3 reports the downloading state. Whether a second
            // job is avoided is up to startPeriodicProgressUpdate.
            Download.STATE_DOWNLOADING -> {
                // 启动定期进度更新（300ms间隔）
                Media3DownloadManager.startPeriodicProgressUpdate(key, 300L)
            }

            Download.STATE_QUEUED -> {
                // 队列中，无需处理
            }

            Download.STATE_STOPPED -> {
                // 停止时通知暂停并重置速度
                Media3DownloadManager.notifyListeners(key) { listener -> listener.onPause(key) }
                // Unlike removal, a stop keeps the tracker in the map and only resets it, so a
                // resumed download reuses the same instance.
                val tracker = Media3DownloadManager.speedTrackers[key]
                tracker?.reset()
                Media3DownloadManager.stopPeriodicProgressUpdate(key.hashCode())
            }

            Download.STATE_REMOVING -> {
                Media3DownloadManager.speedTrackers.remove(key)
                Media3DownloadManager.stopPeriodicProgressUpdate(key.hashCode())
            }

            // Restarting resets speed but leaves any running progress job alone.
            Download.STATE_RESTARTING -> {
                // 正在重启，不需要通知，仅重置速度
                val tracker = Media3DownloadManager.speedTrackers[key]
                tracker?.reset()
            }

            else -> {
                // 其他状态不需要通知
            }
        }
    }

    /**
     * Same cleanup as the removing state, plus an onRemove callback.
     */
    override fun onDownloadRemoved(manager: DownloadManager, download: Download) {
        val key = download.request.id
        LogUtils.dTag("Media3DownloadManager", "onDownloadRemoved: $key")
        Media3DownloadManager.notifyListeners(key) { listener -> listener.onRemove(key) }
        Media3DownloadManager.speedTrackers.remove(key)
        Media3DownloadManager.stopPeriodicProgressUpdate(key.hashCode())
    }
}
