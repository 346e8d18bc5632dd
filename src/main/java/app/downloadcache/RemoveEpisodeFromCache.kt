/*
 * Deletes one episode, matched by episodeOneId, from the JSON list saved under a key while holding
 * the info store lock. If the list becomes empty, its data entry, its place in the sort string and
 * its detail control key are cleared; otherwise the shorter list is saved back.
 */
package app.downloadcache

import com.blankj.utilcode.util.GsonUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope

/**
 * 从本地删除某一集
 */
class RemoveEpisodeFromCache(
    private val key: String,
    private val episode: ShortVideoEpisodeVOEntity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        synchronized(VideoDownloadCache.infoStore) {
            val json = VideoDownloadCache.infoStore.decodeString(VideoDownloadCache.dataKey(key), "[]") ?: "[]"
            val list = GsonUtils.fromJson<List<ShortVideoEpisodeVOEntity>>(json, object : TypeToken<List<ShortVideoEpisodeVOEntity>>() {}.type)
                .toMutableList()
            // Returns without writing anything when no cached episode matches.
            if (list.indexOfFirst { it.episodeOneId == episode.episodeOneId } < 0) return
            // Removes every entry sharing that id, not only the first one.
            list.removeAll { it.episodeOneId == episode.episodeOneId }
            if (list.isEmpty()) {
                VideoDownloadCache.infoStore.remove(VideoDownloadCache.dataKey(key))
                var dataNowKeySort = VideoDownloadCache.infoStore.decodeString("data_now_key_sort", "") ?: ""
                // The text replace drops every occurrence of the key inside the sort string.
                dataNowKeySort = dataNowKeySort.replace(key, "")
                VideoDownloadCache.infoStore.encode("data_now_key_sort", dataNowKeySort)
                VideoDownloadCache.removeControlKey(VideoDownloadCache.detailKey(key))
            } else {
                VideoDownloadCache.infoStore.encode(VideoDownloadCache.dataKey(key), GsonUtils.toJson(list))
            }
        }
    }
}
