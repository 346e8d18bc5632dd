/*
 * Coroutine body that calls notifyProgress for one key every intervalMs until its scope is
 * cancelled. Because delay is cancellable, the loop also exits while waiting.
 */
package com.torrerex.storyline.biz_video.cache.impl.media3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 定期推送下载进度，直到所在协程被取消
 */
internal class Media3DownloadManagerStartPeriodicProgressUpdateJobClosure(
    private val key: String,
    private val intervalMs: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            Media3DownloadManager.notifyProgress(key)
            delay(intervalMs)
        }
    }
}
