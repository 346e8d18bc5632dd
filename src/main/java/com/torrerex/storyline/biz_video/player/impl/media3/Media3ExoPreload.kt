/*
 * Fills a Media3 disk cache ahead of playback and builds cache-backed media sources that play from
 * it. The companion keeps one shared ICacheRules, set by useCache, and mediaSource builds a source
 * that reads the cache first and falls back to OkHttp. Instances build similar sources whose cache
 * writer reports to a PreloadListener. preload then queues these sources in a lazily created
 * DefaultPreloadManager, and stop resets it. Both paths key the cache entries as "v-"+key and
 * "a-"+key, so playback can reuse preloaded data when both use the same SimpleCache.
 */
package com.torrerex.storyline.biz_video.player.impl.media3

import android.os.Looper
import android.text.TextUtils
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultRendererCapabilitiesList
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.TargetPreloadStatusControl
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.player.impl.media3.cacherules.ICacheRules
import com.torrerex.storyline.biz_video.player.impl.media3.cacherules.ListeningCacheDataSinkFactory
import com.torrerex.storyline.biz_video.player.impl.media3.cacherules.Media
import okhttp3.Call

/**
 * ExoPlayer预加载器,基于DefaultPreloadManager
 */
class Media3ExoPreload(iCacheRules: ICacheRules, okhttpCallFactory: Call.Factory) {

    companion object {

        private var mMediaSourceCacheRules: ICacheRules? = null

        /**
         * 使用缓存规则
         * @param cacheRules ICacheRules 缓存规则
         */
        @Synchronized
        fun useCache(cacheRules: ICacheRules) {
            // Replaces any earlier rules; only later mediaSource calls see the new cache.
            mMediaSourceCacheRules = cacheRules
        }

        /**
         * 直接获取缓存
         */
        @Synchronized
        fun mediaSource(
            key: String,
            videoUrl: String,
            audioUrl: String,
            headers: Map<String, String>,
            readAndWrite: Boolean,
            defaultBandwidthMeter: DefaultBandwidthMeter,
            okhttpCallFactory: Call.Factory
        ): MediaSource? {
            // With no rules set, the block is skipped and the method falls through to return null.
            mMediaSourceCacheRules?.apply {
                return getCache().run {
                    // The "v-" prefix keeps video and audio apart. The key factory returns this
                    // fixed string for every request, so key "abc" stores all video bytes under
                    // "v-abc" whatever URL or CDN host is used.
                    val videoDataSourceFactory = buildDataSourceFactory(
                        this,
                        "v-${key}",
                        headers,
                        readAndWrite,
                        defaultBandwidthMeter,
                        okhttpCallFactory
                    )
                    val audioDataSourceFactory = buildDataSourceFactory(
                        this,
                        "a-${key}",
                        headers,
                        readAndWrite,
                        defaultBandwidthMeter,
                        okhttpCallFactory
                    )
                    // An empty audio URL gives a single video source. Otherwise video and audio
                    // are merged, each reading and writing its own cache entry.
                    if (TextUtils.isEmpty(audioUrl)) {
                        DefaultMediaSourceFactory(videoDataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(videoUrl))
                    } else {
                        MergingMediaSource(
                            DefaultMediaSourceFactory(videoDataSourceFactory)
                                .createMediaSource(MediaItem.fromUri(videoUrl)),
                            DefaultMediaSourceFactory(audioDataSourceFactory)
                                .createMediaSource(MediaItem.fromUri(audioUrl))
                        )
                    }
                }
            }
            // Reached only when useCache has not been called.
            return null
        }

        /**
         * 构建业务数据源工厂
         * @param cache SimpleCache 缓存输出对象
         * @param Key String Key
         * @param headers Map<String, String>
         * @param readAndWrite Boolean 是否边播放边缓存
         * @param defaultBandwidthMeter DefaultBandwidthMeter 外部数据流量统计对象
         * @param okhttpCallFactory Call.Factory okHttp请求工厂
         * @return CacheDataSource.Factory CacheDataSource数据源工
         */
        private fun buildDataSourceFactory(
            cache: SimpleCache,
            key: String,
            headers: Map<String, String>,
            readAndWrite: Boolean,
            defaultBandwidthMeter: DefaultBandwidthMeter,
            okhttpCallFactory: Call.Factory
        ): CacheDataSource.Factory {
            // Only the User-Agent entry of headers is used, with "Chrome" when it is absent.
            // Transfers are reported to the given bandwidth meter.
            return CacheDataSource.Factory().apply {
                // 输出
                setCache(cache)
                // If reading from the cache fails, the rest of the request bypasses the cache and
                // reads from upstream.
                setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                // 上游网络请求
                setUpstreamDataSourceFactory(
                    OkHttpDataSource.Factory(okhttpCallFactory)
                        .setTransferListener(defaultBandwidthMeter)
                        .setUserAgent(headers["User-Agent"] ?: "Chrome")
                )
                // 已经缓存的数据读取
                setCacheReadDataSourceFactory(FileDataSource.Factory())
                // 正在缓存的数据写入
                setCacheWriteDataSinkFactory(
                    if (readAndWrite) {
                        // Used only when readAndWrite is true; the null branch means network data
                        // is read but never written to the cache.
                        CacheDataSink.Factory().apply {
                            setCache(cache)
                            // Data is buffered in 20 KB chunks before it is written to disk.
                            setBufferSize(20 * 1024)
                            // Caps each cache file at 5 MB, so a 12 MB stream is stored as three
                            // files of 5, 5 and 2 MB.
                            setFragmentSize(5 * 1024 * 1024)
                        }
                    } else {
                        null
                    }
                )
                // 视频唯一标示,requestKey在同一个VideoID下相同,这样做的目的是，同一个视频短间隔时间内即使更换了CDN链接，也能命中上次缓存记录
                setCacheKeyFactory { key }
            }
        }
    }

    /**
     * Receives the prefixed key ("v-abc" or "a-abc"), not the raw media key.
     */
    interface PreloadListener{
        fun onPreloadComplete(key:String)
    }

    /**
     * Ranking value passed to the preload manager. It is pre-incremented, so the first item gets
     * 1, and stop does not reset it.
     */
    private var mRankingDataIndex: Int = 0
    private val iCacheRules: ICacheRules = iCacheRules
    private val okhttpCallFactory: Call.Factory = okhttpCallFactory
    /**
     * Created on the first preload or stop call. The status control ignores the ranking and gives
     * every item the same target status, built from 2 and iCacheRules.value. Manager callbacks run
     * on the main looper.
     */
    private val mPreloadManager: DefaultPreloadManager by lazy {
        DefaultPreloadManager(
            TargetPreloadStatusControl<Int> { _ ->
                DefaultPreloadManager.Status(2, iCacheRules.value)
            },
            DefaultMediaSourceFactory(Player.application.applicationContext),
            DefaultTrackSelector(Player.application.applicationContext).apply {
                // The track selector must be initialised before use; here it gets an empty
                // invalidation listener and the same singleton bandwidth meter that the manager
                // uses.
                init({}, DefaultBandwidthMeter.getSingletonInstance(Player.application.applicationContext))
            },
            DefaultBandwidthMeter.getSingletonInstance(Player.application.applicationContext),
            DefaultRendererCapabilitiesList.Factory(Player.application.applicationContext),
            DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE),
            Looper.getMainLooper()
        )
    }

    /**
     * 开始预加载
     * @notice 多次调用，会执行多次，请不要在OnBindViewHolder中调用
     * @param media Media 媒体源对象
     * @param listener PreloadListener? 预加载监听
     */
    @Synchronized
    fun preload(
        media: Media,
        listener: PreloadListener?
    ) {
        // Any exception while building or adding a source is printed and swallowed, so the caller
        // gets no failure signal.
        try {
            // Lazy, so a factory is built only when its branch needs it; the audio one is skipped
            // when there is no audio URL.
            val writeVideoFactory by lazy {
                buildWriteCacheFactory("v-${media.key}", media.headers, listener)
            }
            val writeAudioFactory by lazy {
                buildWriteCacheFactory("a-${media.key}", media.headers, listener)
            }
            // Same single-or-merged choice as mediaSource, so the preloaded entries match what
            // playback will read.
            val mediaSource = if (media.audioUrl.isEmpty()) {
                writeVideoFactory
                    .createMediaSource(MediaItem.fromUri(media.videoUrl))
            } else {
                MergingMediaSource(
                    writeVideoFactory
                        .createMediaSource(MediaItem.fromUri(media.videoUrl)),
                    writeAudioFactory
                        .createMediaSource(MediaItem.fromUri(media.audioUrl))
                )
            }
            // Each call adds a new entry, even for media already added, and each entry gets a
            // higher ranking number.
            mPreloadManager.add(mediaSource,++mRankingDataIndex)
            // Makes the manager re-check target statuses so loading of the added sources starts.
            mPreloadManager.invalidate();
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 停止当前预加载
     */
    @Synchronized
    fun stop() {
        // Drops all added sources; nothing else is cleared, so the ranking index keeps growing
        // across resets.
        mPreloadManager.reset()
    }

    /**
     * 构建写入缓存的数据源工厂
     * @param key String
     * @param headers Map<String, String>
     * @return DefaultMediaSourceFactory
     */
    private fun buildWriteCacheFactory(
        key: String,
        headers: Map<String, String>,
        listener: PreloadListener?
    ): DefaultMediaSourceFactory {
        // Mirrors the companion's data-source setup, but it always writes to the cache, does not
        // report to a bandwidth meter, and uses a sink that calls back into the listener.
        return DefaultMediaSourceFactory(
            CacheDataSource.Factory().apply {
                // 输出
                setCache(iCacheRules.getCache())
                // Falls back to upstream for the rest of a request when a cache read fails.
                setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                // 上游网络请求
                setUpstreamDataSourceFactory(
                    OkHttpDataSource.Factory(okhttpCallFactory)
                        .setUserAgent(headers["User-Agent"] ?: "Chrome")
                )
                // 已经缓存的数据读取
                setCacheReadDataSourceFactory(FileDataSource.Factory())
                // 正在写入缓存
                setCacheWriteDataSinkFactory(
                    ListeningCacheDataSinkFactory(
                        iCacheRules.getCache(),
                        key,
                        iCacheRules.value
                    ){
                        // Called with the prefixed key, so a merged source reports video and audio
                        // under different keys.
                        listener?.onPreloadComplete(key)
                    }
                )
                // 视频唯一标示,requestKey在同一个VideoID下相同,这样做的目的是，同一个视频短间隔时间内即使更换了CDN链接，也能命中上次缓存记录
                setCacheKeyFactory { key }
            }
        )
    }


}
