/*
 * Works as a suspend callback tied to one download key and refreshes the count and size text of
 * the matching course row. It finds that row by the oneId taken from the key; if no row exists, it
 * falls back to a full requestList. Otherwise it re-reads the course's cached episodes, keeps only
 * the completed ones, and writes their count and summed contentLength into the row's Downloaded
 * state.
 */
package com.torrerex.storyline.biz_mainpage.download.viewmodel

import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import app.downloadcache.VideoDownloadCache

class DownloadSizeRefresher(
    private val viewModel: DownloadManagerDoneViewModel,
    private val key: String
) : suspend () -> Unit {

    override suspend fun invoke() {
        // 1️⃣ 找到当前课程数据
        val oneId = VideoDownloadCache.oneIdOfKey(key)
        val oldEntity =
            ArrayList(viewModel.stateList).firstOrNull { it.data.oneId == oneId } ?: run {
                viewModel.requestList()  // ✅ 只补发
                return
            }
        val cacheOneId = oldEntity.data.oneId ?: return
        // Rows without Downloaded state are left unchanged.
        val downloadedState = oldEntity.downloaded ?: return

        // 2️⃣ 重新读取该课程所有下载剧集
        val downloadedEpisodes = VideoDownloadCache.loadCachedEpisodes(cacheOneId).filter {
            Media3DownloadManager.isDownloadCompleted(VideoDownloadCache.episodeKey(it))
        }

        // 3️⃣ 更新 UI 状态
        downloadedState.downloadCount.intValue = downloadedEpisodes.size
        downloadedState.downloadSizeString.value =
            Media3DownloadManager.formatFileSize(
                downloadedEpisodes.sumOf {
                    Media3DownloadManager.getDownload(VideoDownloadCache.episodeKey(it))?.contentLength
                        ?: 0L
                }
            )
    }
}
