/*
 * Persists download data in two MMKV stores. The control store holds video detail JSON and
 * per-episode pause flags. The info store holds each video's episode list, keyed per user, plus a
 * comma-joined record of the order in which episodes were added. saveEpisode writes both the list
 * and that record, and loadSortedEntries reads the record back to order every list of the current
 * user. Whether an episode has finished is asked of Media3DownloadManager by the key from
 * episodeKey, and a login-state listener registered in init pauses or restarts downloads.
 */
package app.downloadcache

import com.blankj.utilcode.util.GsonUtils
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * #### 下载缓存数据层：详情、分集列表与暂停标记的持久化
 */
object VideoDownloadCache {

    /** 控制MMKV实例（暂停/详情/其它控制类） */
    internal val controlStore: MMKV by lazy { MMKV.mmkvWithID("download_control", 1) }

    /** 信息MMKV实例（队列、分集缓存） */
    internal val infoStore: MMKV by lazy { MMKV.mmkvWithID("download_info", 1) }

    /** 从控制存储中移除指定 key */
    internal fun removeControlKey(key: String) {
        controlStore.remove(key)
    }

    /** 详情缓存 key */
    internal fun detailKey(key: String): String = "detail_${key}_2_10_true"

    /** 分集下载 key：oneId-playOrder-userId */
    fun episodeKey(video: ShortVideoEpisodeVOEntity): String =
        "${video.oneId}-${video.playOrder}-${AccountManager.getUserInfoWithBlock()?.userId}"

    /** 从分集下载 key 中取出 oneId */
    fun oneIdOfKey(key: String): String = key.split("-").first()

    /** 从分集下载 key 中取出 playOrder */
    fun playOrderOfKey(key: String): Int = key.split("-")[1].toInt()

    /** 分集列表缓存 key（按当前用户区分） */
    internal fun dataKey(key: String): String = "data_${key}_${IdUtils.getUserIdByBlocked()}"

    /** 保存详情到缓存 */
    fun saveDetail(oneId: String, data: VideoDetailResult) {
        // The key gets a fixed prefix and suffix, so oneId "abc" is stored under
        // "detail_abc_2_10_true".
        val key = detailKey(oneId)
        controlStore.encode(key, Gson().toJson(data))
    }

    /** 加载详情缓存 */
    fun loadDetail(oneId: String): VideoDetailResult? {
        val key = detailKey(oneId)
        val detailJson = controlStore.decodeString(key)
        if (detailJson != null) {
            try {
                // A stored value that fails to parse is logged and then deleted, so later calls
                // return null at once instead of failing on the same text again.
                return Gson().fromJson(detailJson, VideoDetailResult::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                controlStore.removeValueForKey(key)
                return null
            }
        } else {
            return null
        }
    }

    /** 保存单集到缓存 */
    suspend fun saveEpisode(key: String, episode: ShortVideoEpisodeVOEntity) {
        // The read-modify-write below holds the infoStore lock, which is the same lock
        // loadSortedEntries takes, so the two cannot interleave within this object.
        withContext(Dispatchers.IO) {
            synchronized(infoStore) {
                // A video with no list yet reads as "[]", so its first episode starts a new
                // one-element list.
                val jsonStr = infoStore.decodeString(dataKey(key), "[]")
                val type = object : TypeToken<List<ShortVideoEpisodeVOEntity>>() {}.type
                val list = GsonUtils.fromJson<List<ShortVideoEpisodeVOEntity>>(jsonStr ?: "[]", type).toMutableList()
                // Episodes are matched by episodeOneId. When a match is found, nothing is written
                // and the order record is left unchanged.
                val index = list.indexOfFirst { it.episodeOneId == episode.episodeOneId }
                if (index < 0) {
                    list.add(episode)
                    infoStore.encode(dataKey(key), GsonUtils.toJson(list))
                    val sortStr = "data_now_key_sort"
                    val nowStr = infoStore.decodeString(sortStr, "") ?: ""
                    // The record only grows. Starting from "", adding episodes to videos A, B and
                    // then A again gives ",A", then ",A,B", then ",A,B,A". The leading comma
                    // yields a blank entry that loadSortedEntries filters out.
                    infoStore.encode(sortStr, nowStr + "," + key)
                }
            }
        }
    }

    /** 加载已缓存的分集列表 */
    suspend fun loadCachedEpisodes(key: String): MutableList<ShortVideoEpisodeVOEntity> {
        return withContext(Dispatchers.IO) {
            val dataStr = infoStore.decodeString(dataKey(key), "[]")
            val type = object : TypeToken<MutableList<ShortVideoEpisodeVOEntity>>() {}.type
            // This runs without the infoStore lock. A video with no stored list gives an empty
            // list.
            GsonUtils.fromJson<MutableList<ShortVideoEpisodeVOEntity>>(dataStr, type)
        }
    }

    /** 从缓存中移除单集 */
    suspend fun removeEpisodeFromCache(key: String, episode: ShortVideoEpisodeVOEntity) {
        // The removal itself is done by RemoveEpisodeFromCache, run as the block on the IO
        // dispatcher.
        withContext(Dispatchers.IO, RemoveEpisodeFromCache(key, episode))
    }

    /** 设置暂停标记 */
    suspend fun pauseDownload(key: String): Boolean {
        return withContext(Dispatchers.IO) {
            val pauseKey = "download_pause_$key"
            // The returned Boolean is MMKV's result for the write, not the flag's value.
            controlStore.encode(pauseKey, true)
        }
    }

    /** 清除暂停标记 */
    suspend fun resumeDownload(key: String): Boolean {
        return withContext(Dispatchers.IO) {
            val pauseKey = "download_pause_$key"
            controlStore.encode(pauseKey, false)
        }
    }

    /** 是否被暂停 */
    suspend fun isDownloadPaused(key: String): Boolean {
        return withContext(Dispatchers.IO) {
            val pauseKey = "download_pause_$key"
            // A key that was never paused or resumed reads as false.
            controlStore.decodeBool(pauseKey, false)
        }
    }

    /** 过滤出已完成的分集 */
    suspend fun filterCompletedEpisodes(oneId: String): MutableList<ShortVideoEpisodeVOEntity> {
        return withContext(Dispatchers.IO) {
            val allCached = loadCachedEpisodes(oneId)
            val completed = mutableListOf<ShortVideoEpisodeVOEntity>()
            for (episode in allCached) {
                val episodeKey = episodeKey(episode)
                // episodeKey embeds the user id of whoever is logged in now, so completion is
                // looked up under the current user.
                val isFinished = Media3DownloadManager.isDownloadCompleted(episodeKey)
                if (isFinished) {
                    completed.add(episode)
                }
            }
            completed
        }
    }

    /** 过滤出失败/部分失败的分集 */
    suspend fun filterFailedEpisodes(oneId: String): MutableList<ShortVideoEpisodeVOEntity> {
        return withContext(Dispatchers.IO) {
            val cachedEpisodes = loadCachedEpisodes(oneId)
            val failedEpisodes = mutableListOf<ShortVideoEpisodeVOEntity>()
            for (episode in cachedEpisodes) {
                val key = episodeKey(episode)
                val isCompleted = Media3DownloadManager.isDownloadCompleted(key)
                // An episode that is neither completed nor flagged as paused lands in the result.
                // This includes one that is still downloading.
                val isPaused = isDownloadPaused(key)
                // 既不是“已完成”也不是“已暂停”的，统一视为需要后续处理的（未完成/失败）
                if (!isCompleted && !isPaused) {
                    failedEpisodes.add(episode)
                }
            }
            failedEpisodes
        }
    }

    /** 按下载顺序（倒序）读取当前用户的全部分集缓存列表 */
    suspend fun loadSortedEntries(): List<List<ShortVideoEpisodeVOEntity>> {
        return withContext(Dispatchers.IO) {
            synchronized(infoStore) {
                val keyStr = "data_now_key_sort"
                val sortRaw = infoStore.decodeString(keyStr, "")
                val sortList = (sortRaw ?: "").split(",").filter { it.isNotBlank() }
                val userId = IdUtils.getUserIdByBlocked().toString()
                // The id "0" is treated as no usable user, and an empty result is returned without
                // scanning keys.
                if (userId == "0") emptyList()
                else {
                    val keys = infoStore.allKeys() ?: emptyArray()
                    // A key is kept when it is a list key ending with the current user id.
                    val sortedKeys = keys.asSequence()
                        .filter { it.startsWith("data_") && it.endsWith("_$userId") }
                        .sortedWith(compareBy<String> { keyWithIndex ->
                            // 未出现在顺序记录中的 key 排在最后
                            val index = sortList.indexOfFirst { keyWithIndex.contains(it) }
                            // The rank is the first record entry that the key contains as a
                            // substring. With the record ",A,B,A", "data_A_7" ranks 0 and
                            // "data_B_7" ranks 1. After the reversal below, B's list comes before
                            // A's.
                            if (index >= 0) index else Int.MAX_VALUE
                        }.thenBy { it })
                        .toList()
                        .reversed()

                    sortedKeys.map {
                        // Each selected key holds a JSON array of episodes. A missing value
                        // decodes as an empty list.
                        val json = infoStore.decodeString(it, "[]") ?: "[]"
                        GsonUtils.fromJson<List<ShortVideoEpisodeVOEntity>>(
                            json,
                            object : TypeToken<List<ShortVideoEpisodeVOEntity>>() {}.type,
                        )
                    }
                }
            }
        }
    }

    /**
     * This runs on first access to the object, so the listener exists only after something has
     * touched VideoDownloadCache.
     */
    init {
        AccountManager.registerLoginStateChanged(object : AccountManager.OnLoginStateChanged {
            override fun onChanged(userInfo: UserInfo?) {
                if (userInfo == null) {
                    // A null UserInfo is taken as logout, and every download is paused.
                    Media3DownloadManager.pauseDownloads()
                } else {
                    // The work is launched on Dispatchers.Default, so the listener returns without
                    // waiting for storage reads.
                    CoroutineScope(Dispatchers.Default).launch {
                        Media3DownloadManager.resumeDownloads()
                        // Lists are read for the user who just logged in, and their episodes are
                        // walked in the order loadSortedEntries returns. An episode restarts only
                        // if it is neither flagged paused nor already completed.
                        loadSortedEntries().flatten().forEach { safeEpisode ->
                            val safeKey = episodeKey(safeEpisode)
                            if (!isDownloadPaused(safeKey) &&
                                !Media3DownloadManager.isDownloadCompleted(safeKey)
                            ) {
                                Media3DownloadManager.resume(safeKey)
                            }
                        }
                    }
                }
            }
        })
    }
}
