/*
 * Keeps video-detail results in a two-level cache: a ConcurrentHashMap in memory in front of an
 * MMKV store that holds each entry as Gson JSON together with its save time. Reads try memory
 * first, then MMKV. A fresh disk hit is copied into memory, and stale or unreadable entries are
 * deleted as they are found. prefetchDetail runs only when a remote switch is on: it fetches the
 * first page in the background, maps the response into a VideoDetailResult, saves it, then may
 * start preloading the first episode's video. The prefetching map stops a second request for the
 * same key while one is running.
 */
package app.repository

import android.util.Log
import app.series.ClarityHelper
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3PreloadManagerHolder
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import config.RemoteConfig
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.api.drama.RecommendApi
import app.config.RemoteConfigManager

/**
 * The scope runs on Dispatchers.IO under one plain Job, so a launched block that throws uncaught
 * cancels that Job and every later launch on it; the blocks in this file catch Exception.
 */
object VideoDetailCacheManager : CoroutineScope {
    private const val TAG = "VideoDetailCacheManager"

    private val job: CompletableJob = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job
    /**
     * The version is part of every key, so after an app upgrade, entries written by the old
     * version are never read again; they are only dropped by removeExpired once they age out.
     */
    val appVersion by lazy { AppUtils.getAppVersionName() }

    private val api: RecommendApi by lazy {
        RetrofitClient.retrofit.create(RecommendApi::class.java)
    }

    /**
     * timestamp is the wall-clock millisecond time of saveCachedData; Gson rebuilds both fields
     * when an entry is read back from MMKV.
     */
    private data class CachedData(
        val data: VideoDetailResult,
        val timestamp: Long
    )

    // 首次使用时清理过期缓存
    val cacheStore: MMKV by lazy {
        /**
         * The cleanup is launched asynchronously, so the first reads may still find stale entries;
         * getCachedData checks their age anyway.
         */
        MMKV.mmkvWithID("video_detail_cache").also { mmkv ->
            launch {
                removeExpired(mmkv)
            }
        }
    }

    /**
     * Value in seconds, read once when the object is created; no setter call appears in this file,
     * so remote-config changes apply only after a restart.
     */
    var cacheDuration: Long = initCacheDuration()
        private set

    /**
     * Only in-memory mirror of MMKV entries; it is filled on save and on a fresh disk hit.
     */
    private val memoryCache = ConcurrentHashMap<String, CachedData>()
    /**
     * Holds keys whose prefetch request is still in flight; the Boolean value itself is never
     * read.
     */
    private val prefetching = ConcurrentHashMap<String, Boolean>()

    /**
     * A missing user gives 0, e.g. version 1.2, no login, oneId abc gives "1.2_0_abc_1_3_false";
     * the same arguments must be passed here and at read time or the entry is missed.
     */
    fun buildCacheKey(oneId: String, offset: Int, limit: Int, backward: Boolean): String {
        return "${appVersion}_${AccountManager.getUserInfoWithBlock()?.userId ?: 0L}_${oneId}_${offset}_${limit}_${backward}"
    }

    /**
     * An entry is removed once its age is at or above the limit, the exact opposite of
     * getCachedData's "< expirationTime" freshness test; keys whose value decodes to null are left
     * in place.
     */
    private fun removeExpired(cacheStore: MMKV) {
        val currentTime = System.currentTimeMillis()
        val expirationTime = cacheDuration * 1000

        // 遍历所有键，找出过期的键
        cacheStore.allKeys()?.let { keys ->
            val gson = Gson()
            keys.forEach { key ->
                try {
                    val jsonString = cacheStore.decodeString(key)
                    if (jsonString != null && currentTime - gson.fromJson(jsonString, CachedData::class.java).timestamp >= expirationTime) {
                        cacheStore.removeValueForKey(key)
                        Log.d(TAG, "cleanupExpiredCache: removed $key")
                    }
                } catch (e: Exception) {
                    // 如果解码或解析失败，将其视为过期数据并且删除
                    cacheStore.removeValueForKey(key)
                }
            }
        }
    }

    fun clearCache(key: String) {
        Log.d(TAG, "clearCache: $key")
        memoryCache.remove(key)
        cacheStore.removeValueForKey(key)
    }

    /**
     * Takes the union of memory and disk keys and drops every key containing "_oneId_". For
     * example, "42" matches "1.2_7_42_1_3_false" whatever its paging values are.
     */
    fun clearCacheByOneId(oneId: String) {
        if (oneId.isEmpty()) return
        val memKeys = memoryCache.keys
        val mmkvKeys = cacheStore.allKeys()?.toList() ?: emptyList()
        val allKeys = (memKeys + mmkvKeys).toSet()
        // The underscores on both sides stop "4" from matching inside "42", but any other key
        // segment equal to oneId also matches.
        val matchedKeys = allKeys.filter { it.contains("_${oneId}_") }
        LogUtils.dTag(TAG, "clearCacheByOneId: oneId=$oneId allKeys=$allKeys matched=$matchedKeys")
        matchedKeys.forEach { key -> clearCache(key) }
    }

    /**
     * Example with a duration of 1800: an entry saved at 1,000,000 ms is returned for reads before
     * 2,800,000 ms and removed at or after that time.
     */
    fun getCachedData(key: String): VideoDetailResult? {
        Log.d(TAG, "getCachedData: $key")
        val currentTime = System.currentTimeMillis()
        val expirationTime = cacheDuration * 1000
        // 1. 内存
        memoryCache[key]?.let {
            if (currentTime - it.timestamp < expirationTime) {
                return it.data
            } else {
                memoryCache.remove(key) // 已过期，移除
            }
        }

        // 2. MMKV
        val data = cacheStore.decodeString(key)

        // A JSON parse failure is handled like expiry: the disk entry is deleted and null is
        // returned.
        if (data != null) {
            try {
                val cachedData = Gson().fromJson(data, CachedData::class.java)
                if (currentTime - cachedData.timestamp < expirationTime) {
                    // 未过期，添加到内存缓存
                    memoryCache[key] = cachedData
                    return cachedData.data
                } else {
                    cacheStore.removeValueForKey(key) // 已过期，移除
                }
            } catch (e: Exception) {
                e.printStackTrace()
                cacheStore.removeValueForKey(key)
            }
        }

        return null
    }

    /**
     * The remote value is used as seconds despite the variable name: "1800" gives 1800 s, logged
     * as 30 minutes. A null or non-numeric value falls back to 1800.
     */
    fun initCacheDuration(): Long {
        val minutes = RemoteConfig.getString("detail_page_cache_time", "1800") // 默认30分钟
        val duration = minutes?.toIntOrNull() ?: 30 * 60
        Log.d(TAG, "initCacheDuration: ${duration / 60} minutes = ${duration} seconds")
        return duration.toLong()
    }

    /**
     * Runs the full lookup, so calling it also evicts stale entries and promotes disk hits into
     * memory.
     */
    private fun hasCachedData(cacheKey: String): Boolean {
        return getCachedData(cacheKey) != null
    }

    /**
     * Offset 1, limit 3 and backward=false are fixed, so a reader gets the prefetched page only by
     * building its key with the same values. The function returns early when a request is already
     * in flight or fresh data is cached.
     */
    fun prefetchDetail(shortVideoId: String,recommendScene:Long) {
        if (!RemoteConfig.getBoolean("is_prerequest_detail_switch", false)) return
        val offset = 1
        val limit = 3
        val backward = false
        val cacheKey = buildCacheKey(shortVideoId, offset, limit, backward)

        // 避免重复请求
        if (prefetching.containsKey(cacheKey)) return

        val cachedData = hasCachedData(cacheKey)
        // 如果没有缓存，则开始预请求
        if (!cachedData) {
            // The key is marked before the coroutine starts, so calls made while the request runs
            // return at the containsKey check.
            prefetching[cacheKey] = true
            launch {
                try {
                    val response = api.requestVideoDetailList(
                        shortVideoId,
                        offset,
                        limit,
                        recommendScene,
                        backward
                    )
                    // Only code 200 is cached. A null or other response stores nothing, and
                    // because the finally block clears the mark, a later call can retry.
                    if (response?.code == 200) {
                        // Each episode merges its own fields with series-level fields from the
                        // response. Nullable flags become false through "== true", a null
                        // payStatus becomes 0, and null data gives an empty list.
                        val result = VideoDetailResult(
                            list = response.data?.map { episode ->
                                ShortVideoEpisodeVOEntity(
                                    episodeOneId = episode.episodeOneId,
                                    mediaId = episode.mediaId,
                                    title = episode.title,
                                    playOrder = episode.playOrder,
                                    videoClarityList = episode.videoClarityList,
                                    video264ClarityList = episode.video264ClarityList,
                                    width = episode.width,
                                    height = episode.height,
                                    description = response.description,
                                    playLength = episode.playLength,
                                    collectionCount = episode.collectionCount,
                                    commentCount = episode.commentCount,
                                    supportCount = episode.supportCount,
                                    shareCount = episode.shareCount,
                                    h5ShareUrl = episode.h5ShareUrl,
                                    h5ShareText = response.h5ShareText + episode.h5ShareUrl,
                                    licenseRecord = response.licenseRecord,
                                    shortPlayTag = response.shortPlayTag,
                                    collect = response.collect,
                                    playText = response.playText,
                                    oneId = response.oneId,
                                    vertPoster = response.vertPoster,
                                    totalEpisodeCount = response.totalEpisodeCount,
                                    playLengthAll = response.playLength,
                                    cpName = response.cpName,
                                    publishDate = response.publishDate,
                                    createTime = response.createTime,
                                    manualRating = response.manualRating,
                                    vertPosterBgColor = response.vertPosterBgColor,
                                    vtoken = episode.vtoken,
                                    payStatus = episode.payStatus,
                                    showPayTip = episode.showPayTip,
                                    freeUnlock = episode.freeUnlock,
                                    shortPlayType = response.shortPlayType,
                                    hotComment = episode.hotComment,
                                    aigc = response.aigc,
                                    cpId = response.cpId,
                                    cpLogo = response.cpLogo,
                                    followed = response.followed,
                                    seriesDramaId = response.seriesDramaId,
                                    isRecommendSeriesDrama = response.isRecommendSeriesDrama == true,
                                    recommendSeriesDramaExp = response.recommendSeriesDramaExp == true
                                )
                            } ?: emptyList(),
                            isCollect = response.collect,
                            playText = response.playText,
                            shortVideoId = response.shortVideoId,
                            oneId = response.oneId,
                            title = response.title,
                            shortPlayTag = response.shortPlayTag,
                            actors = response.actors,
                            description = response.description,
                            vertPoster = response.vertPoster,
                            totalEpisodeCount = response.totalEpisodeCount,
                            vertPosterBgColor = response.vertPosterBgColor,
                            actorItems = response.actorItems,
                            traceKv = response.traceKv,
                            recRecallKey = response.recRecallKey,
                            payStatus = response.payStatus ?: 0,
                            hasAppraisal = response.hasAppraisal,
                            aigc = response.aigc,
                            cpId = response.cpId,
                            cpLogo = response.cpLogo,
                            followed = response.followed,
                            topicInfo = response.topicInfo,
                            seriesDramaId=response.seriesDramaId,
                            isRecommendSeriesDrama=response.isRecommendSeriesDrama ==true,
                            recommendSeriesDramaExp=response.recommendSeriesDramaExp ==true,
                        )
                        // Saving happens before both preloads, so the result stays cached even if
                        // a preload throws into the catch below.
                        saveCachedData(cacheKey,result)
                        preloadMedia3(result)
                        prefetchClarity(result)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Runs on success, failure and early return alike, so a key can never stay
                    // marked as in flight.
                    prefetching.remove(cacheKey)
                }
            }
        }
    }

    /**
     * Needs the preloadFirstPlayer switch, a first episode, a clarity list and a non-empty URL; it
     * then runs the PreloadUrlCoroutine block on this scope.
     */
    private fun prefetchClarity(result: VideoDetailResult) {
        if (!RemoteConfigManager.preloadFirstPlayer) return
        val first = result.list?.firstOrNull() ?: return
        val url = ClarityHelper.pickVideoUrl(first.videoClarityList ?: return)
        if (url.isEmpty()) return
        launch(block = PreloadUrlCoroutine(first, url))
    }

    private fun preloadMedia3(result: VideoDetailResult) {
        if (!RemoteConfigManager.isPreloadFirstEpisode) return
        val first = result.list?.firstOrNull() ?: return
        val url = ClarityHelper.pickVideoUrl(first.videoClarityList ?: return)
        if (url.isEmpty()) return
        // The query string is dropped, so "a/b.mp4?t=1" and "a/b.mp4?t=2" share the key "a/b.mp4-"
        // plus the suffix.
        val key = url.substringBefore("?") + "-" + ClarityHelper.keySuffix()
        Media3PreloadManagerHolder.preload(url, key)
    }

    /**
     * Memory is updated before MMKV, and the timestamp is reset, so saving again under an existing
     * key overwrites it and restarts its lifetime.
     */
    fun saveCachedData(key: String, data: VideoDetailResult) {
        Log.d(TAG, "saveCachedData: $key")
        val newCache = CachedData(data, System.currentTimeMillis())
        // 更新内存
        memoryCache[key] = newCache
        cacheStore.encode(key, Gson().toJson(newCache))
    }
}
