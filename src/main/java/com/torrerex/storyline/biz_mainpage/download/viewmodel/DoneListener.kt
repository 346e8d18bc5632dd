/*
 * Keeps a done-downloads view model's byte total and size texts in step with download events: a
 * completion adds the finished download's content length, and a removal subtracts it. Every other
 * listener callback goes to a dynamic proxy whose handler does nothing, so only these two events
 * have any effect.
 */
package com.torrerex.storyline.biz_mainpage.download.viewmodel

import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

class DoneListener(private val model: DownloadManagerDoneViewModel) : Media3DownloadManager.Listener by (Proxy.newProxyInstance(
    Media3DownloadManager.Listener::class.java.classLoader,
    arrayOf(Media3DownloadManager.Listener::class.java),
    InvocationHandler { _, _, _ -> }
) as Media3DownloadManager.Listener) {

    override fun onComplete(key: String) {
        // 累加完成文件的长度
        val download = Media3DownloadManager.getDownload(key)
        // A key with no download record adds 0, so the total stays unchanged.
        model.totalDownloadedBytes += (download?.contentLength ?: 0L)
        model.setDownloadedSizeString(Media3DownloadManager.formatFileSize(model.totalDownloadedBytes))
        // Only completion refreshes the all-size text, using the free space of the download
        // directory.
        model.setAllSizeString(Media3DownloadManager.formatFileSize(Media3DownloadManager.getDownloadDirectory().freeSpace))
        // Hands a DownloadSizeRefresher for this key to the model's debouncer instead of running
        // it inline.
        model.debouncer.submit(DownloadSizeRefresher(model, key))
    }

    override fun onRemove(key: String) {
        // 减去被移除文件的长度
        val download = Media3DownloadManager.getDownload(key)
        model.totalDownloadedBytes -= (download?.contentLength ?: 0L)
        // Example: a total of 100 minus a removed length of 150 becomes 0, not -50.
        model.totalDownloadedBytes = model.totalDownloadedBytes.coerceAtLeast(0L) // 防止变负数
        model.setDownloadedSizeString(Media3DownloadManager.formatFileSize(model.totalDownloadedBytes))

    }

}
