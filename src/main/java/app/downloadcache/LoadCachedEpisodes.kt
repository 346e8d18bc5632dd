/*
 * Parses the JSON episode list saved under the key's data key, locking the info store just as
 * RemoveEpisodeFromCache does while rewriting it.
 */
package app.downloadcache

import com.blankj.utilcode.util.GsonUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import kotlinx.coroutines.CoroutineScope

/**
 * 从本地缓存读取剧集列表
 */
class LoadCachedEpisodes(private val key: String) : suspend (CoroutineScope) -> List<ShortVideoEpisodeVOEntity> {
    override suspend fun invoke(scope: CoroutineScope): List<ShortVideoEpisodeVOEntity> {
        return synchronized(VideoDownloadCache.infoStore) {
            // A missing entry defaults to "[]", so an uncached key yields an empty list.
            val json = VideoDownloadCache.infoStore.decodeString(VideoDownloadCache.dataKey(key), "[]") ?: "[]"
            GsonUtils.fromJson<List<ShortVideoEpisodeVOEntity>>(json, EpisodeJsonTypeToken().type)
        }
    }
}
