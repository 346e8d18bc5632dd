/*
 * Reports whether one key's download is paused; an unset flag counts as not paused.
 */
package app.downloadcache

import kotlinx.coroutines.CoroutineScope

/**
 * 判断剧下载是否暂停
 */
class IsDownloadPaused(private val key: String) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        VideoDownloadCache.controlStore.decodeBool("download_pause_$key", false)
}
