/*
 * Follows the same path as the completed-episode filter but keeps episodes whose Media3 download
 * is reported as failed, returning a new list in cached order that is empty when none failed.
 */
package app.downloadcache

import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import kotlinx.coroutines.CoroutineScope

/**
 * 筛选出下载失败的剧集
 */
class FilterFailedEpisodes(private val key: String) : suspend (CoroutineScope) -> List<ShortVideoEpisodeVOEntity> {
    override suspend fun invoke(scope: CoroutineScope): List<ShortVideoEpisodeVOEntity> {
        return VideoDownloadCache.loadCachedEpisodes(key).filter {
            Media3DownloadManager.isFailed(VideoDownloadCache.episodeKey(it))
        }
    }
}
