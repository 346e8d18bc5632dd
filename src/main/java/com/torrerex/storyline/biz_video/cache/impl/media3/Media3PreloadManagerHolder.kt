/*
 * Queues media URLs for background preloading into the player's shared cache through a lazily
 * built DefaultPreloadManager. Each call is deduplicated by cache key on the caller's thread, then
 * posted to the main thread. All changes to the manager, pendingItems and rank happen there. Each
 * new item becomes the current index, so it is preloaded up to targetPreloadMs. pendingItems keeps
 * insertion order and drops the oldest entry once more than ten are waiting. Completed items leave
 * the manager but keep their key in submitted.
 */
package com.torrerex.storyline.biz_video.cache.impl.media3

import android.annotation.SuppressLint
import android.app.Application
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.source.preload.PreloadManagerListener
import androidx.media3.exoplayer.source.preload.TargetPreloadStatusControl
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.storyline.biz_video.player.impl.media3.Media3ExoPlayerImpl
import okhttp3.OkHttpClient
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Media3 预加载队列（{@link DefaultPreloadManager}）。
 * 状态控制为 {@link TargetPreloadStatusControl}：每条按 {@link #targetPreloadMs} 达标即判完成；
 * 同时最多 [MAX_PENDING_VIDEOS] 条在队列内，超出则剔除最早一条。
 */
@SuppressLint("UnsafeOptInUsageError")
object Media3PreloadManagerHolder {
    private const val TAG = "Media3Preloader"

    /** 队列内待预加载条数上限 */
    private const val MAX_PENDING_VIDEOS = 10

    /** 每条预加载的目标时长（毫秒） */
    @Volatile
    var targetPreloadMs: Long = 5000L

    /**
     * Looked up again on every access rather than stored.
     */
    private val appContext: Application
        get() = Utils.getApp()

    /**
     * Only the main thread touches pendingItems, rank and manager, which is why a plain
     * LinkedHashMap and Int need no lock.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val okHttp: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /** 已提交至 PreloadManager 的 key，避免重复排队 */
    private val submitted = ConcurrentHashMap.newKeySet<String>()

    /** 队列顺序为插入顺序，供超容时剔除最早加入者 */
    private val pendingItems = LinkedHashMap<String, MediaItem>()

    /**
     * Rank handed to the manager for each new item; it grows by one per item and returns to 0 on
     * release.
     */
    private var rank = 0

    /**
     * Ignores the rank and gives every item the same target range. targetPreloadMs is read at each
     * evaluation, so a change applies to later evaluations.
     */
    private val statusControl =
        TargetPreloadStatusControl<Int, DefaultPreloadManager.PreloadStatus> {
            DefaultPreloadManager.PreloadStatus.specifiedRangeLoaded(targetPreloadMs)
        }

    private val manager: DefaultPreloadManager by lazy {
        // Uses the player's cache, so bytes preloaded under the custom cache key can be read back
        // at playback.
        val cache = Media3ExoPlayerImpl.getCache()
        val upstream = OkHttpDataSource.Factory(okHttp).setUserAgent("Chrome")
        // On a cache read error the data source goes to the network instead of failing. Written
        // data is split into 5 MiB cache files through a 20480-byte buffer.
        val cacheDsFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            .setUpstreamDataSourceFactory(upstream)
            .setCacheWriteDataSinkFactory(
                CacheDataSink.Factory()
                    .setCache(cache)
                    .setBufferSize(20480)
                    .setFragmentSize(5 * 1024 * 1024L)
            )
        DefaultPreloadManager.Builder(appContext, statusControl)
            .setMediaSourceFactory(DefaultMediaSourceFactory(cacheDsFactory))
            .setBandwidthMeter(DefaultBandwidthMeter.getSingletonInstance(appContext))
            .setLoadControl(DefaultLoadControl.Builder().build())
            .build()
            .also { preloadManager ->
                preloadManager.addListener(object : PreloadManagerListener {
                    // The key stays in submitted, so the same cacheKey is not preloaded again
                    // until it is evicted or release clears the set.
                    override fun onCompleted(mediaItem: MediaItem) {
                        pendingItems.remove(mediaItem.mediaId)
                        preloadManager.remove(mediaItem)
                    }

                    override fun onError(preloadException: PreloadException) {
                        LogUtils.eTag(TAG, "preload error", preloadException)
                    }
                })
            }
    }

    /**
     * 将 URL 加入预加载队列；同一 [cacheKey] 仅排队一次。
     * 预加载结束时由 {@link PreloadManagerListener#onCompleted} 移出队列。
     * 若队列待预加载条数大于 [MAX_PENDING_VIDEOS]（含本条），移除最早一条待预加载。
     */
    fun preload(url: String, cacheKey: String) {
        // Empty URL or key is dropped silently.
        if (url.isEmpty() || cacheKey.isEmpty()) return
        // Dedup happens before posting: two quick calls with one key post only once.
        if (!submitted.add(cacheKey)) return
        mainHandler.post {
            try {
                val item = MediaItem.Builder()
                    .setMediaId(cacheKey)
                    .setUri(Uri.parse(url))
                    .setCustomCacheKey(cacheKey)
                    .build()
                // Example: the first call gets idx 0 and rank becomes 1; the next gets 1. Each new
                // item is marked as playing, so it is the one the status control targets.
                val idx = rank++
                manager.add(item, idx)
                // 以最新加入条为当前索引后重新评估预加载状态
                manager.setCurrentPlayingIndex(idx)
                manager.invalidate()
                // 移到队尾，保持按加入顺序排列
                pendingItems.remove(cacheKey)
                pendingItems[cacheKey] = item
                // Example: with ten waiting, the eleventh makes the size 11. The first entry is
                // removed from the map, the manager and submitted, so it can be queued again
                // later.
                while (pendingItems.size > MAX_PENDING_VIDEOS) {
                    val evict = pendingItems.entries.first()
                    pendingItems.remove(evict.key)
                    submitted.remove(evict.key)
                    runCatching { manager.remove(evict.value) }
                    LogUtils.iTag(TAG, "queue over $MAX_PENDING_VIDEOS, discard oldest mediaId=${evict.key}")
                }
            } catch (e: Exception) {
                // Frees the key so a later call for it can retry.
                submitted.remove(cacheKey)
                LogUtils.eTag(TAG, "preload submit failed: $cacheKey", e)
            }
        }
    }

    /**
     * Runs on the main thread after any preload posts already queued, then clears the dedup set,
     * the queue and the rank counter.
     */
    fun release() {
        mainHandler.post {
            runCatching { manager.release() }
            submitted.clear()
            pendingItems.clear()
            rank = 0
        }
    }
}
