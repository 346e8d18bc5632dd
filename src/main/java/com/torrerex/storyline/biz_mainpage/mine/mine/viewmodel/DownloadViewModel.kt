package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import androidx.media3.common.util.UnstableApi
import app.device.AppHelper
import app.downloadcache.VideoDownloadCache
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

@OptIn(UnstableApi::class)
class DownloadViewModel {
    
    @OptIn(UnstableApi::class)
    class ViewModelDownloadListener(private val viewModel: DownloadViewModel) : Media3DownloadManager.Listener {
        
        // delegate for lifecycle methods that do no work
        private val delegate: Media3DownloadManager.Listener = Proxy.newProxyInstance(
            Media3DownloadManager.Listener::class.java.classLoader,
            arrayOf(Media3DownloadManager.Listener::class.java),
            object : InvocationHandler {
                private fun handle(proxy: Any, method: Method, args: Array<out Any?>?) {}
                // Every listener method routed here returns Unit, which Java callers see as a
                // non-null object; this only fits methods whose return type is void or Unit.
                override fun invoke(proxy: Any, method: Method, args: Array<out Any>?): Any? {
                    handle(proxy, method, args)
                    return Unit
                }
            }  // noop
        ) as Media3DownloadManager.Listener

        override fun onStart(key: String) { delegate.onStart(key) }
        override fun onResume(key: String) { delegate.onResume(key) }
        override fun onPause(key: String) { delegate.onPause(key) }
        override fun onRemove(key: String) { delegate.onRemove(key) }
        
        override fun onProgress(key: String, progress: Float) {
            // Counting goes through fastThrottle because onProgress fires many times per download.
            viewModel.fastThrottle.submit { countDownloading(viewModel) }
            // The tag is built from the key, so each episode gets its own delayed UI update
            // instead of one per progress tick.
            AppHelper.runDelayed(key + "mine_download") {
                updateDownloadProgress(viewModel, key, progress)
            }
        }
        
        override fun onError(key: String, error: Exception) {
            // A snapshot copy is searched so a concurrent change to downloadingList cannot break
            // the lookup; an unknown key leaves everything untouched.
            val item = viewModel.downloadingList.toList().firstOrNull { key == VideoDownloadCache.episodeKey(it.data) }?.downloading ?: return
            item.stateString.value = Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(key))
            item.progress.floatValue = 0f
            item.bytesString.value = ""
            item.totalBytesString.value = ""
            
            // Sync cached items
            if (viewModel.tabIndexState == 1) {
                val cached = viewModel.stateList.firstOrNull { key == VideoDownloadCache.episodeKey(it.data) }
                cached?.downloading?.stateString?.value = item.stateString.value
                cached?.downloading?.progress?.floatValue = item.progress.floatValue
                cached?.downloading?.bytesString?.value = item.bytesString.value
                cached?.downloading?.totalBytesString?.value = item.totalBytesString.value
            }
        }
        
        override fun onComplete(key: String) {
            // Stats are refreshed through slowThrottle; the lookup inside runs against
            // downloadedList, not downloadingList, so removing the item below does not affect it.
            viewModel.slowThrottle.submit { refreshDownloadStats(viewModel,key) }
            // Remove from downloading list when completed
            viewModel.downloadingList.removeAll { key == VideoDownloadCache.episodeKey(it.data) }
            if (viewModel.tabIndexState == 1){
                // Deselect the completed episode while it is still in the list
                viewModel.selectedIdStateSet.removeAll { episodeOneId ->
                    episodeOneId == viewModel.stateList.toList()
                        .firstOrNull { key == VideoDownloadCache.episodeKey(it.data) }?.data?.episodeOneId
                }
                viewModel.stateList.removeAll { key == VideoDownloadCache.episodeKey(it.data) }
            }
        }

        private suspend fun refreshDownloadStats(viewModel: DownloadViewModel, episodeKey: String) {
            val allDownloaded = viewModel.downloadedList.toList()
            val downloadedItem = allDownloaded.firstOrNull {
                VideoDownloadCache.extractOneId(episodeKey) == it.data.oneId
            } ?: run {
                viewModel.requestList()
                return
            }
            
            val oneId = downloadedItem.data.oneId ?: return
            val downloaded = downloadedItem.downloaded ?: return

            val allEpisodes = VideoDownloadCache.loadEpisodes(oneId)
            // Only episodes whose download has finished count toward the shown number and size.
            val validEpisodes = allEpisodes.filter {
                Media3DownloadManager.isDownloadCompleted(VideoDownloadCache.episodeKey(it))
            }

            downloaded.downloadCount.intValue = validEpisodes.size
            downloaded.downloadSizeString.value = Media3DownloadManager.formatFileSize(
                validEpisodes.sumOf {
                    // An episode with no download record adds 0 bytes to the total.
                    Media3DownloadManager.getDownload(VideoDownloadCache.episodeKey(it))?.contentLength ?: 0L
                }
            )
            
            // The tab at index 0 shows its own copies of the downloaded items, so they are synced
            // separately.
            if (viewModel.tabIndexState == 0) {
                val cached = viewModel.stateList.toList().firstOrNull { VideoDownloadCache.extractOneId(episodeKey) == it.data.oneId }
                cached?.downloaded?.downloadCount?.intValue = downloaded.downloadCount.intValue
                cached?.downloaded?.downloadSizeString?.value = downloaded.downloadSizeString.value
            }
        }

        private suspend fun countDownloading(viewModel: DownloadViewModel) {
            // While editPausedList has entries the count is forced to 0.
            if (viewModel.editPausedList.isNotEmpty()) {
                viewModel.downloadingCount = 0
                return
            }
            val currentList = viewModel.downloadingList.toList()
            if (currentList.isEmpty()) {
                viewModel.downloadingCount = 0
                return
            }
            var count = 0
            currentList.forEach {
                val key = VideoDownloadCache.episodeKey(it.data)
                // Items still in the list whose download is already done are not counted.
                if (!VideoDownloadCache.checkDownloadDone(key)) {
                    count++
                }
            }
            viewModel.downloadingCount = count
        }
        
        private fun updateDownloadProgress(viewModel: DownloadViewModel, key: String, progress: Float) {
            val item = viewModel.downloadingList.toList().firstOrNull { key == VideoDownloadCache.episodeKey(it.data) }?.downloading ?: return
            item.stateString.value = Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(key))
            item.progress.floatValue = progress
            item.bytesString.value = Media3DownloadManager.formatFileSize(
                (Media3DownloadManager.getDownload(key)?.bytesDownloaded ?: 0L).coerceAtLeast(0L)
            )
            item.totalBytesString.value = Media3DownloadManager.formatFileSize(
                (Media3DownloadManager.getDownload(key)?.contentLength ?: 0L).coerceAtLeast(0L)
            )
        }
    }
}
