/*
 * Wraps a Media3 ExoPlayer behind the app's IOnlineMediaPlayer and ISetSurface interfaces. The
 * player is built lazily on first use, with a custom renderer factory, buffering limits that
 * depend on the network, and a shared bandwidth meter. setDataSource chooses where data comes
 * from: the download cache for finished downloads, otherwise a size-bounded, process-wide
 * SimpleCache filled over OkHttp. start() must then be called to prepare the source. For each
 * video group id, up to five cache keys are kept in an MMKV-persisted least-recently-used list,
 * and evicted keys have their cached data removed on one background thread.
 */
package com.torrerex.storyline.biz_video.player.impl.media3

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView
import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.Effect
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.text.Cue
import androidx.media3.common.util.Clock
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.DefaultDatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.storyline.biz_video.CodecUtils
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.cache.ICache
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import com.torrerex.storyline.biz_video.player.IDecoder
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import com.torrerex.storyline.biz_video.player.IOnlineMediaPlayer
import com.torrerex.storyline.biz_video.player.ISetSurface
import com.tencent.mmkv.MMKV
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import okhttp3.Call

/**
 * Each instance owns one ExoPlayer, and every network request it makes goes through
 * okhttpCallFactory. The companion's cache, key lists and executor are shared by all instances in
 * the process.
 */
@UnstableApi
class Media3ExoPlayerImpl(private val okhttpCallFactory: Call.Factory): IOnlineMediaPlayer,
    ISetSurface {

    companion object {
        const val TAG = "Media3ExoPlayerImpl"
        /**
         * Folder name, used either as the external files subdirectory or as a subfolder of
         * filesDir.
         */
        private const val CACHE_VIDEO = "exo_cache"
        /**
         * MMKV instance id. Each entry maps a video group id to its cache keys, joined by
         * MMKV_KEY_SEPARATOR and ordered oldest first.
         */
        private const val MMKV_ID_CACHE_KEYS = "exo_one_id_cache_keys"
        private const val MMKV_KEY_SEPARATOR = ","
        /**
         * Cap on tracked keys per group id. The sixth distinct key pushes the oldest one out of
         * the list and out of the cache.
         */
        private const val MAX_CACHE_KEYS_PER_ONE_ID = 5
        private val appContext = Player.application

        /**
         * Computed once per process from the total size of the /data partition. For example, a 64
         * GiB device gets a 200 MiB cap, and a 256 GiB device gets 500 MiB. A partition of exactly
         * 128 GiB still counts as the smaller tier because the test is <=.
         */
        private val CACHE_SIZE_VIDEO_MAX: Long by lazy {
            // 获取/data分区的总空间
            val dataDir = Environment.getDataDirectory()
            val statFs = StatFs(dataDir.path)
            val totalBytes = statFs.totalBytes   // 总字节数
            if (totalBytes <= 128L * 1024 * 1024 * 1024) {
                // 128G 以内，缓存200MB
                200L * 1024 * 1024
            } else {
                //128G 以外，缓存500MB
                500L * 1024 * 1024
            }
        }

        private val mExoCache: SimpleCache by lazy {
            // From API 30 up, the cache lives in the app-specific external files folder, falling
            // back to the root of filesDir when that folder is unavailable. On older versions it
            // lives in a subfolder of filesDir, created if missing.
            val cacheDir = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                appContext.getExternalFilesDir(CACHE_VIDEO) ?: appContext.filesDir
            } else {
                val tempDir = File(appContext.filesDir, CACHE_VIDEO)
                if (!tempDir.isDirectory()) {
                    tempDir.mkdir()
                }
                tempDir
            }

            // SimpleCache allows only one instance per folder at a time. Holding it in a lazy
            // companion property gives every player in the process the same instance. The evictor
            // drops least-recently-used spans once total size passes CACHE_SIZE_VIDEO_MAX.
            SimpleCache(
                cacheDir,
                LeastRecentlyUsedCacheEvictor(CACHE_SIZE_VIDEO_MAX),
                DefaultDatabaseProvider(StandaloneDatabaseProvider(appContext)))
        }

        /**
         * Opened on first use, from the first call to getKeys.
         */
        private val mCacheKeysMMKV by lazy {
            MMKV.mmkvWithID(MMKV_ID_CACHE_KEYS)
        }

        /**
         * In-memory mirror of the MMKV lists, loaded per group id on first access. The sets are
         * mutated only inside the synchronized evictExcessCache.
         */
        private val mOneIdCacheKeys = ConcurrentHashMap<String, LinkedHashSet<String>>()

        /**
         * One worker thread, so cache removals and MMKV writes run off the caller's thread and in
         * the order they were submitted.
         */
        private val mCacheExecutor = Executors.newSingleThreadExecutor()

        /**
         * Exposes the same shared instance the online media sources read from and write to.
         */
        fun getCache(): SimpleCache = mExoCache
        /**
         * 新 key 已存在 → remove 再 add，把它顶到队尾（最新使用）
         * 新 key 不存在 → 直接 add 到队尾（最新添加）
         * 超出上限 → 删除队头（最旧）
         */
        @Synchronized
        private fun evictExcessCache(oneId: String, newKey: String) {
            // @Synchronized locks the companion object, so players on different threads cannot
            // interleave edits to the non-thread-safe LinkedHashSet. An empty group id or key
            // means the video is not tracked at all and nothing is evicted.
            if (oneId.isEmpty() || newKey.isEmpty()) return

            val set = getKeys(oneId) // LinkedHashSet，保持插入顺序
            set.remove(newKey) // 先移除，无论是否存在（不存在则无副作用）
            set.add(newKey) // 加入队尾，标记为最新使用

            // Example: a set of [a,b,c,d,e] with new key f becomes [a,b,c,d,e,f]. The loop then
            // moves a into expired, leaving [b,c,d,e,f]. Re-adding c to [a,b,c,d,e] instead gives
            // [a,b,d,e,c] and evicts nothing.
            val expired = mutableListOf<String>()
            while (set.size > MAX_CACHE_KEYS_PER_ONE_ID) {
                expired.add(set.first()) // 队头最旧
                set.remove(set.first())
            }

            // Serialized while still under the lock, so the background write stores exactly this
            // state even if another call changes the set before the task runs.
            val encodedKeys = set.joinToString(MMKV_KEY_SEPARATOR) // 序列化

            // Because the executor runs tasks one at a time in order, a later call's MMKV value
            // always overwrites an earlier one for the same group id.
            mCacheExecutor.execute {
                if(expired.isNotEmpty())
                    for (key in expired) {
                        // Each removal is wrapped on its own, so a failure on one key neither
                        // skips the remaining keys nor the MMKV write that follows.
                        try {
                            mExoCache.removeResource(key)
                        } catch (_: Throwable) {}
                    }

                mCacheKeysMMKV.encode(oneId, encodedKeys)
            }
        }

        private fun getKeys(oneId: String): LinkedHashSet<String> {
            // Only reached from evictExcessCache, so the getOrPut and the later set mutations
            // share its lock. A missing or empty MMKV value yields an empty set.
            return mOneIdCacheKeys.getOrPut(oneId) {
                mCacheKeysMMKV.decodeString(oneId, "")
                    ?.takeIf { it.isNotEmpty() }
                    ?.split(MMKV_KEY_SEPARATOR)
                    ?.let { LinkedHashSet(it) }
                    ?: LinkedHashSet()
            }
        }
    }

    private var mCache: ICache? = null

    private var mOnPreparedListener: IMediaPlayer.OnPreparedListener? = null

    private var mOnInfoListener: IMediaPlayer.OnInfoListener? = null

    private var mOnErrorListener: IMediaPlayer.OnErrorListener? = null

    private var mOnBufferingUpdateListener: IMediaPlayer.OnBufferingUpdateListener? = null

    private var mOnCompletionListener: IMediaPlayer.OnCompletionListener? = null

    private var mOnVideoSizeChangedListener: IMediaPlayer.OnVideoSizeChangedListener? = null

    private var mOnSeekCompleteListener: IMediaPlayer.OnSeekCompleteListener? = null

    /**
     * Last URL passed to setDataSource; getUri returns Uri.EMPTY until one is set.
     */
    private var mUri: Uri? = null
    private var mDeciderType: IDecoder.Type=IDecoder.Type.HARD
    private var mHeaders: Map<String, String> = mutableMapOf()

    /**
     * Lazy, so it is built only when mExoPlayer is first created, after volumeBoostProcessor has
     * been initialized by the constructor.
     */
    private val mRenderFactory by lazy {
        object : DefaultRenderersFactory(appContext) {
            // 音频输出链路中加入音量增益处理器
            override fun buildAudioSink(
                context: Context,
                enableFloatOutput: Boolean,
                enableAudioTrackPlaybackParams: Boolean
            ): AudioSink? {
                // Keeps the float-output and playback-params settings chosen by
                // DefaultRenderersFactory and only adds volumeBoostProcessor to the audio chain.
                return DefaultAudioSink.Builder(context)
                    .setEnableFloatOutput(enableFloatOutput)
                    .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
                    .setAudioProcessors(arrayOf<AudioProcessor>(volumeBoostProcessor))
                    .build()
            }
        }.apply {
            // If the preferred decoder fails to initialize, the renderer tries lower-priority
            // decoders instead of failing playback at once.
            setEnableDecoderFallback(true)
        }
    }

    private val mLoadControl: LoadControl by lazy {
        // Wi-Fi state is read once, when the player is first built, and the values stay fixed for
        // that player's life. On Wi-Fi the durations are min 50000, max 50000, playback 1000 and
        // rebuffer 2000 ms. Otherwise they are 15000, 20000, 500 and 1500 ms.
        DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                /*minBufferMs*/
                when {
                    NetworkUtils.isWifiConnected() -> 50000
                    else -> 15000
                }, /*maxBufferMs*/
                when {
                    !NetworkUtils.isWifiConnected() -> 20000
                    else -> 50000
                }, /*bufferForPlaybackMs*/
                when {
                    NetworkUtils.isWifiConnected() -> 1000
                    else -> 500
                }, /*bufferForPlaybackAfterRebufferMs*/
                when {
                    NetworkUtils.isWifiConnected() -> 2000
                    else -> 1500
                }
            )
            .build()
    }

    private val mLoadErrorHandlingPolicy by lazy {
        // One retry policy instance is shared by the download-cache and online-cache media source
        // factories.
        TimeoutRetryLoadErrorHandlingPolicy()
    }

    private val mDefaultBandwidthMeter: DefaultBandwidthMeter by lazy {
        // Process-wide meter. Both network data source factories register it as transfer listener,
        // so its estimate reflects traffic from every player.
        DefaultBandwidthMeter.getSingletonInstance(appContext)
    }

    /**
     * Placed in the audio sink by mRenderFactory. setVolumeGain changes its gain while playback
     * runs.
     */
    internal val volumeBoostProcessor = VolumeBoostAudioProcessor()

    private val mExoPlayer: ExoPlayer by lazy {
        // Lazy: the first call to any getter or control method builds the player and attaches the
        // listener. Release waits at most 2000 ms and surface detaching at most 3500 ms.
        val p = ExoPlayer.Builder(
            appContext,
            mRenderFactory,                // 自定义 RenderersFactory
            DefaultMediaSourceFactory(appContext),
            DefaultTrackSelector(appContext),
            mLoadControl,                   // 自定义 LoadControl
            mDefaultBandwidthMeter,           // BandwidthMeter
            DefaultAnalyticsCollector(Clock.DEFAULT)      // 分析事件收集
        ).setReleaseTimeoutMs(2000L)
            .setDetachSurfaceTimeoutMs(3500L)
            .build()
        // SeekParameters.DEFAULT seeks to the exact requested position rather than to a nearby
        // sync frame.
        p.setSeekParameters(SeekParameters.DEFAULT)
        // Registered once per player; all listener fields are read at callback time, so setters
        // may be called before or after this.
        initListener(p)
        p
    }

    /**
     * Makes onPrepared fire only on the first STATE_READY after each setDataSource, not on every
     * return to READY after buffering.
     */
    private var mIsPrepare = false

    var mBuffer: Media3ExoPlayerFactory.Buffer = Media3ExoPlayerFactory.Buffer.SLOW

    /**
     * Bits per second, as estimated by the shared meter.
     */
    fun getBitrateEstimate(): Long = mDefaultBandwidthMeter.bitrateEstimate

    override fun getCurrentBufferPosition(): Long = mExoPlayer.bufferedPosition

    override fun getCurrentPosition(): Long = mExoPlayer.currentPosition

    override fun getCurrentResolution(): String = ""

    /**
     * Milliseconds. ExoPlayer reports C.TIME_UNSET while the duration is unknown.
     */
    override fun getDuration(): Long = mExoPlayer.duration

    override fun getPlaySpeed(): Float = mExoPlayer.playbackParameters.speed

    override fun getPlayWhenReady(): Boolean = mExoPlayer.playWhenReady

    override fun getSupportedResolutions(): List<String> = listOf()

    override fun getUri(): Uri = mUri ?: Uri.EMPTY

    /**
     * 0 when no video format has been selected yet, for example before preparation or for
     * audio-only media.
     */
    override fun getVideoHeight(): Int = (mExoPlayer.videoFormat?.height ?: 0)

    override fun getVideoWidth(): Int = (mExoPlayer.videoFormat?.width ?: 0)

    override fun isPlaying(): Boolean = mExoPlayer.isPlaying

    override fun isSupportH265(): Boolean = CodecUtils.isH265DecoderSupport()

    override fun isSupportSoftDecode(): Boolean = false

    override fun pause() {
        mExoPlayer.pause()
    }

    override fun play() {
        mExoPlayer.play()
    }

    override fun release() {
        // Stop comes before release so loading and playback halt first. The lazy property keeps
        // the released player afterwards.
        mExoPlayer.stop()
        mExoPlayer.release()
    }

    override fun seekTo(pos: Int) {
        // Milliseconds, widened from Int.
        mExoPlayer.seekTo(pos.toLong())
    }

    override fun setCache(cache: ICache) {
        mCache = cache
    }

    override fun setDataSource(videoInfo: Map<String, Any>) {
        // Missing map entries become empty strings. An empty group id or key then skips eviction
        // tracking, and an empty download key forces the online cache path.
        val videoOneId = videoInfo["video_one_id"]?.toString() ?: ""
        val videoUrl = videoInfo["video_url"]?.toString() ?: ""
        val videoKey = videoInfo["video_key"]?.toString() ?: ""
        val videoDownloadKey = videoInfo["video_download_key"]?.toString() ?: ""
        // An empty URL unloads the current item and returns, so the player is left with no media
        // and a reset prepared flag.
        if(videoUrl.isEmpty()) {
            mExoPlayer.pause()
            mExoPlayer.clearMediaItems()
            mIsPrepare = false
            return
        }
        mUri = Uri.parse(videoUrl)
        // Reset before the new source is set so its first STATE_READY reports onPrepared again.
        mIsPrepare = false
        evictExcessCache(videoOneId, videoKey)
        // setMediaSource only replaces the source; start() must be called afterwards to prepare it
        // and begin loading.
        mExoPlayer.setMediaSource(createMediaSource(videoUrl, videoKey, videoDownloadKey))
    }

    // 已下载完成的视频走下载缓存，否则走在线缓存
    private fun createMediaSource(videoUrl: String, videoKey: String, videoDownloadKey: String): MediaSource {

        // The download cache is used only when the download key is set and its download has
        // finished. A partial download still plays from the online cache under videoKey.
        val mediaSourceFactory = if (videoDownloadKey.isNotEmpty() && Media3DownloadManager.isDownloadCompleted(videoDownloadKey)) {
            createDownloadCacheFactory(videoDownloadKey)
        } else {
            createOKHttpCacheFactory(videoKey)
        }
        return mediaSourceFactory.createMediaSource(MediaItem.fromUri(videoUrl))
    }

    private fun createDownloadCacheFactory(videoDownloadKey: String): DefaultMediaSourceFactory {

        val dataSourceFactory = CacheDataSource.Factory();
        dataSourceFactory.setCache(Media3DownloadManager.getDownloadCache())
        // Every request maps to the download key, so all reads hit the single entry the download
        // manager stored under that key.
        dataSourceFactory.setCacheKeyFactory {
            videoDownloadKey
        }
        // If reading the cache fails, the source falls back to the upstream network source for
        // that request instead of failing.
        dataSourceFactory.setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

        /*
        * 网络数据源Factory
        * */
        val networkDataSourceFactory = OkHttpDataSource.Factory(okhttpCallFactory)
            .setTransferListener(mDefaultBandwidthMeter)
            .setUserAgent(mHeaders["User-Agent"]?:"Chrome")

        // A Cookie request property is added only when mHeaders holds one.
        if(mHeaders["Cookie"] != null){
            networkDataSourceFactory.setDefaultRequestProperties(mapOf(
                "Cookie" to (mHeaders["Cookie"]?:"")
            ))
        }

        dataSourceFactory.setUpstreamDataSourceFactory(networkDataSourceFactory)

        //启用缓存流数据源，有数据取缓存，无数据则请求网络数据源并写入到本地存储
        val cacheReadDataSourceFactory = FileDataSource.Factory()
        //缓存读数据源
        dataSourceFactory.setCacheReadDataSourceFactory(cacheReadDataSourceFactory)

        // Uses the shared retry policy, so load errors are retried the same way on both cache
        // paths.
        return DefaultMediaSourceFactory(dataSourceFactory).apply {
            setLoadErrorHandlingPolicy(mLoadErrorHandlingPolicy)
        }
    }

    private fun createOKHttpCacheFactory(videoKey: String): DefaultMediaSourceFactory {
        val dataSourceFactory = CacheDataSource.Factory();
        dataSourceFactory.setCache(mExoCache)
        // With an empty videoKey the default cache key, derived from the request URI, is used, so
        // the same video under different URLs is cached separately.
        if (videoKey.isNotEmpty()) {
            dataSourceFactory.setCacheKeyFactory {
                videoKey
            }
        }
        dataSourceFactory.setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

        /*
        * 网络数据源Factory
        * */
        val networkDataSourceFactory = OkHttpDataSource.Factory(okhttpCallFactory)
            .setTransferListener(mDefaultBandwidthMeter)
            .setUserAgent(mHeaders["User-Agent"]?:"Chrome")


        if(mHeaders["Cookie"] != null){
            networkDataSourceFactory.setDefaultRequestProperties(mapOf(
                "Cookie" to (mHeaders["Cookie"]?:"")
            ))
        }

        dataSourceFactory.setUpstreamDataSourceFactory(networkDataSourceFactory)

        //启用缓存流数据源，有数据取缓存，无数据则请求网络数据源并写入到本地存储
        val cacheReadDataSourceFactory = FileDataSource.Factory()
        //缓存读数据源
        dataSourceFactory.setCacheReadDataSourceFactory(cacheReadDataSourceFactory)

        // Bytes fetched from the network are written into the shared mExoCache through this sink.
        val cacheWriteDataSinkFactory = CacheDataSink.Factory()
        cacheWriteDataSinkFactory.setCache(mExoCache)
        if (videoKey.isNotEmpty()) {
            dataSourceFactory.setCacheKeyFactory {
                videoKey
            }
        }
        // Writes are buffered 20480 bytes at a time, and each cached stream is split into fragment
        // files of at most 5 MiB. A 12 MiB video, for instance, is stored as three files: 5, 5 and
        // 2 MiB.
        cacheWriteDataSinkFactory.setBufferSize(20480)
        cacheWriteDataSinkFactory.setFragmentSize(5L * 1024 * 1024)

        dataSourceFactory.setCacheWriteDataSinkFactory(cacheWriteDataSinkFactory)


        return DefaultMediaSourceFactory(dataSourceFactory).apply {
            setLoadErrorHandlingPolicy(mLoadErrorHandlingPolicy)
        }
    }

    override fun setDecoderType(type: IDecoder.Type) {
        mDeciderType=type
    }

    override fun setGlEffect(videoEffects: List<Any>) {
        // Unchecked cast: every element must be a Media3 Effect, or the failure surfaces when the
        // player uses the list.
        mExoPlayer.setVideoEffects(videoEffects as List<Effect>)
    }

    override fun setLoop(isLoop: Boolean) {
        // REPEAT_MODE_ONE replays the current item indefinitely; REPEAT_MODE_OFF plays it once.
        mExoPlayer.repeatMode = if (isLoop) androidx.media3.common.Player.REPEAT_MODE_ONE else androidx.media3.common.Player.REPEAT_MODE_OFF
    }

    override fun setOnBufferingUpdateListener(onBufferingUpdateListener: IMediaPlayer.OnBufferingUpdateListener?) {
        mOnBufferingUpdateListener = onBufferingUpdateListener
    }

    override fun setOnCompletionListener(onCompletionListener: IMediaPlayer.OnCompletionListener?) {
        mOnCompletionListener = onCompletionListener
    }

    override fun setOnErrorListener(onErrorListener: IMediaPlayer.OnErrorListener?) {
        mOnErrorListener = onErrorListener
    }

    override fun setOnInfoListener(onInfoListener: IMediaPlayer.OnInfoListener?) {
        mOnInfoListener = onInfoListener
    }

    override fun setOnPreparedListener(onPreparedListener: IMediaPlayer.OnPreparedListener?) {
        mOnPreparedListener = onPreparedListener
    }

    override fun setOnSeekCompleteListener(onSeekCompleteListener: IMediaPlayer.OnSeekCompleteListener?) {
        mOnSeekCompleteListener = onSeekCompleteListener
    }

    override fun setOnVideoSizeChangedListener(onVideoSizeChangedListener: IMediaPlayer.OnVideoSizeChangedListener?) {
        mOnVideoSizeChangedListener = onVideoSizeChangedListener
    }

    override fun setPlayRatio(rate: Float) {
        // Sets speed and resets pitch to 1.0.
        mExoPlayer.playbackParameters = PlaybackParameters(rate, 1.0f)
    }

    override fun setPlaySpeed(speed: Float) {
        // Changes only the speed and keeps the current pitch.
        mExoPlayer.setPlaybackSpeed(speed)
    }

    /**
     * The resolution string is used as the new URL. With no group id or key given, the new source
     * uses the online cache with URI-based keys and is not eviction-tracked.
     */
    override fun setResolution(resolution: String) {
        // 记录当前播放的播放状态
        val isPlaying = mExoPlayer.isPlaying
        // Position and play state are captured before setDataSource, because replacing the source
        // discards them.
        val progress = getCurrentPosition().toInt()
        setDataSource(mapOf("video_url" to resolution))
        // Marked prepared before start, so switching resolution does not fire onPrepared again.
        mIsPrepare = true
        start()
        seekTo(progress)
        // Restores the captured state; a paused player stays paused at the same position on the
        // new source.
        mExoPlayer.playWhenReady = isPlaying
    }

    override fun setSoundOn(isOn: Boolean) {
        // Toggles player volume between full and silent; the gain in volumeBoostProcessor is left
        // unchanged.
        mExoPlayer.volume = if (isOn) 1.0f else 0f
    }
    override fun setSurface(surface: Surface) {
        mExoPlayer.setVideoSurface(surface)
    }

    override fun setSurfaceView(surfaceView: SurfaceView) {
        mExoPlayer.setVideoSurfaceView(surfaceView)
    }

    override fun setTextureView(textureView: TextureView) {
        mExoPlayer.setVideoTextureView(textureView)
    }

    override fun setVolumeGain(gain: Float) {
        // Clamped to 1.0 to 3.0, so 5.0 becomes 3.0 and 0.5 becomes 1.0. The gain can boost but
        // never attenuate.
        volumeBoostProcessor.gain = gain.coerceIn(1.0f, 3.0f)
    }

    override fun start() {
        // Prepares the current source. Whether playback then starts depends on playWhenReady.
        mExoPlayer.prepare()
    }

    private fun initListener(exoPlayer: ExoPlayer) {
        // Maps each ExoPlayer callback onto the app listeners. Most callbacks go to the info
        // listener with a fixed numeric code and the event's value. Callbacks with several values
        // pack them into an array in parameter order.
        exoPlayer.addListener(
            object : androidx.media3.common.Player.Listener {
                override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {
                    super.onAudioAttributesChanged(audioAttributes)
                    // super calls run first and are no-ops in the Listener interface defaults.
                    // Every forward is skipped when no info listener is set.
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        140,
                        audioAttributes
                    )
                }

                override fun onAudioSessionIdChanged(audioSessionId: Int) {
                    super.onAudioSessionIdChanged(audioSessionId)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        116,
                        audioSessionId
                    )
                }

                override fun onAvailableCommandsChanged(availableCommands: androidx.media3.common.Player.Commands) {
                    super.onAvailableCommandsChanged(availableCommands)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        115,
                        availableCommands
                    )
                }

                override fun onCues(cues: MutableList<Cue>) {
                    super.onCues(cues)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        117,
                        cues
                    )
                }

                override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {
                    super.onDeviceInfoChanged(deviceInfo)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        118,
                        deviceInfo
                    )
                }

                override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
                    super.onDeviceVolumeChanged(volume, muted)
                    // The payload is [volume, muted], so a receiver must index the array rather
                    // than expect a single value.
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        119,
                        arrayOf(volume, muted)
                    )
                }

                override fun onEvents(player: androidx.media3.common.Player, events: androidx.media3.common.Player.Events) {
                    super.onEvents(player, events)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        114,
                        events
                    )
                }

                override fun onIsLoadingChanged(isLoading: Boolean) {
                    super.onIsLoadingChanged(isLoading)
                    // Buffering progress is reported only when loading starts, as a percentage of
                    // duration. Example: 30000 ms buffered of 120000 ms gives 25.
                    if (isLoading) {
                        mOnBufferingUpdateListener?.onBufferingUpdate(
                            this@Media3ExoPlayerImpl,
                            (mExoPlayer.bufferedPosition / mExoPlayer.duration.toFloat() * 100).toInt()
                        )
                    }
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        112,
                        isLoading
                    )
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    super.onIsPlayingChanged(isPlaying)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        120,
                        isPlaying
                    )
                }

                override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {
                    super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        121,
                        maxSeekToPreviousPositionMs
                    )
                }

                override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                    super.onMediaItemTransition(mediaItem, reason)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        122,
                        arrayOf(mediaItem, reason)
                    )
                }

                override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
                    super.onMediaMetadataChanged(mediaMetadata)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        123,
                        mediaMetadata
                    )
                }

                override fun onMetadata(metadata: Metadata) {
                    super.onMetadata(metadata)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        124,
                        metadata
                    )
                }

                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                    super.onPlayWhenReadyChanged(playWhenReady, reason)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        125,
                        arrayOf(playWhenReady, reason)
                    )
                }

                override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                    super.onPlaybackParametersChanged(playbackParameters)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        126,
                        playbackParameters
                    )
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)

                    // Besides the info code, ENDED goes to the completion listener and the first
                    // READY goes to the prepared listener.
                    when(playbackState){
                        androidx.media3.common.Player.STATE_ENDED -> {
                            mOnCompletionListener?.onCompletion(this@Media3ExoPlayerImpl)
                        }
                        androidx.media3.common.Player.STATE_READY -> {
                            // Checks and sets the flag together, so later READY transitions for
                            // the same source, such as after rebuffering or seeking, do not report
                            // preparation again.
                            if (!mIsPrepare) {
                                mIsPrepare = true
                                mOnPreparedListener?.onPrepared(this@Media3ExoPlayerImpl)
                            }
                        }
                    }
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        113,
                        playbackState
                    )
                }

                override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
                    super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        127,
                        playbackSuppressionReason
                    )
                }

                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    // Passes the Media3 error code with the cause's stack trace as text. When
                    // there is no cause, an empty string is passed.
                    mOnErrorListener?.onError(
                        this@Media3ExoPlayerImpl,
                        error.errorCode,
                        error.cause?.stackTraceToString() ?: ""
                    )
                }

                override fun onPlayerErrorChanged(error: PlaybackException?) {
                    super.onPlayerErrorChanged(error)
                    // A null error, when the error is cleared, is replaced by a RuntimeException
                    // so the info listener always receives a non-null payload.
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        128,
                        error ?: RuntimeException("error == null")
                    )
                }

                override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
                    super.onPlaylistMetadataChanged(mediaMetadata)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        129,
                        mediaMetadata
                    )
                }

                override fun onPositionDiscontinuity(
                    oldPosition: androidx.media3.common.Player.PositionInfo,
                    newPosition: androidx.media3.common.Player.PositionInfo,
                    reason: Int
                ) {
                    super.onPositionDiscontinuity(oldPosition, newPosition, reason)
                    // Fires for every discontinuity reason, not only seeks. A looped item
                    // restarting also reports seek complete.
                    mOnSeekCompleteListener?.onSeekComplete(this@Media3ExoPlayerImpl)
                }

                override fun onRenderedFirstFrame() {
                    super.onRenderedFirstFrame()
                    // -1 is passed as the payload because this callback has no value of its own.
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        111,
                        -1
                    )
                }

                override fun onRepeatModeChanged(repeatMode: Int) {
                    super.onRepeatModeChanged(repeatMode)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        130,
                        repeatMode
                    )
                }

                override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {
                    super.onSeekBackIncrementChanged(seekBackIncrementMs)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        131,
                        seekBackIncrementMs
                    )
                }

                override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {
                    super.onSeekForwardIncrementChanged(seekForwardIncrementMs)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        132,
                        seekForwardIncrementMs
                    )
                }

                override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                    super.onShuffleModeEnabledChanged(shuffleModeEnabled)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        133,
                        shuffleModeEnabled
                    )
                }

                override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {
                    super.onSkipSilenceEnabledChanged(skipSilenceEnabled)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        134,
                        skipSilenceEnabled
                    )
                }

                override fun onSurfaceSizeChanged(width: Int, height: Int) {
                    super.onSurfaceSizeChanged(width, height)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        135,
                        arrayOf(width, height)
                    )
                }

                override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                    super.onTimelineChanged(timeline, reason)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        136,
                        arrayOf(timeline, reason)
                    )
                }

                override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
                    super.onTrackSelectionParametersChanged(parameters)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        137,
                        parameters
                    )
                }

                override fun onTracksChanged(tracks: Tracks) {
                    super.onTracksChanged(tracks)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        138,
                        tracks
                    )
                }

                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    super.onVideoSizeChanged(videoSize)
                    // Only width and height are forwarded; rotation and pixel ratio from VideoSize
                    // are dropped.
                    mOnVideoSizeChangedListener?.onVideoSizeChanged(
                        this@Media3ExoPlayerImpl,
                        videoSize.width,
                        videoSize.height
                    )
                }

                override fun onVolumeChanged(volume: Float) {
                    super.onVolumeChanged(volume)
                    mOnInfoListener?.onInfo(
                        this@Media3ExoPlayerImpl,
                        139,
                        volume
                    )
                }
            }
        )
    }

}
