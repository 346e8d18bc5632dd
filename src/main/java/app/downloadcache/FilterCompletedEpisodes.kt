/*
 * Returns the episodes cached under one key whose Media3 download is reported as completed. Each
 * episode is checked through the key built by VideoDownloadCache.episodeKey, and filtering keeps
 * the cached order.
 */
package app.downloadcache

import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import kotlinx.coroutines.CoroutineScope

/**
 * 筛选出下载完成的剧集
 */
class FilterCompletedEpisodes(private val key: String) : suspend (CoroutineScope) -> List<ShortVideoEpisodeVOEntity> {
    override suspend fun invoke(scope: CoroutineScope): List<ShortVideoEpisodeVOEntity> {
        return VideoDownloadCache.loadCachedEpisodes(key).filter {
            Media3DownloadManager.isDownloadCompleted(VideoDownloadCache.episodeKey(it))
        }
    }
}
