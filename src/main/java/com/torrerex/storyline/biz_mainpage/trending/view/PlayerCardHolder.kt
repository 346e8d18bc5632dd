/*
 * Abstract RecyclerView holder that binds a card to a Player kept in QueuePlayerCache under
 * playerKey, building and registering a Media3 player when the cache has none. initPlayer picks a
 * video size (the cached one or a 1080x1920 default) and posts a task that sizes and centres a
 * texture render inside the video container. That task then calls onRenderCreated and, once the
 * surface arrives, passes the TextureView to the player and calls onSurfaceReady. currentPlayer
 * clears itself when the cache drops the key, while attachedPlayer keeps the reference that
 * releasePlayer removes. Subclasses supply the key, size storage, placeholder and main-thread
 * update runnable.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.config.RemoteConfigManager
import app.res2.IdRes
import app.series.ClarityHelper
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.VideoClarity
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.QueuePlayerCache
import com.torrerex.storyline.biz_video.attach.DefaultAttachMode
import com.torrerex.storyline.biz_video.attach.VideoDisplayMode
import com.torrerex.storyline.biz_video.cache.DnsIpCache
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3Cache
import com.torrerex.storyline.biz_video.player.ISetSurface
import com.torrerex.storyline.biz_video.player.impl.media3.Media3ExoPlayerFactory
import com.torrerex.storyline.biz_video.surface.IRender
import com.torrerex.storyline.biz_video.surface.LifeCycleRenderFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * 播放器卡片抽象 Holder
 *
 * 提供视频播放的通用能力：Player/Render 管理、尺寸适配、生命周期编排。
 */
abstract class PlayerCardHolder(view: View) : RecyclerView.ViewHolder(view) {

    // ==================== 子类必须实现的抽象方法 ====================

    /** 获取当前播放器 key，不同子类实现不同 */
    abstract val playerKey: String

    /** 当前已缓存的视频尺寸 */
    protected abstract val videoSize: Pair<Int, Int>

    /** 当前已缓存的视频尺寸（set），用于同步更新 */
    protected abstract fun setVideoSize(size: Pair<Int, Int>)

    /** 控制 placeholder 可见性 */
    protected abstract fun setPlaceholderVisible(visible: Boolean)

    /** Surface 就绪时的回调 */
    protected abstract fun onSurfaceReady(render: IRender, width: Int, height: Int)

    /** 用于 cancel/restart 的 runnable */
    protected abstract val updateRunnable: Runnable

    // ==================== 工具属性 ====================

    /** 当前播放器；已不在 QueuePlayerCache 中时返回 null */
    var currentPlayer: Player? = null
        get() {
            // The getter drops the field once the cache no longer returns a player for playerKey,
            // so later reads return null for a player evicted elsewhere.
            if (field != null && QueuePlayerCache.getPlayer(playerKey) == null) {
                field = null
            }
            return field
        }

    /** 实际绑定的 Player（initPlayer/preparePlayer 中设置，releasePlayer 中引用） */
    private var attachedPlayer: Player? = null

    /**
     * releasePlayer releases and clears this. initPlayer replaces it without releasing the
     * previous render, which stays in videoContainer until releaseOldRenders removes it.
     */
    protected var render: IRender? = null

    /** 视频容器 */
    val videoContainer: FrameLayout by lazy {
        // The !! throws if the item layout has no view with IdRes.video_view. The lookup runs on
        // first access only.
        itemView.findViewById<FrameLayout>(IdRes.video_view)!!
    }

    /**
     * This is the most recently added child, since initPlayer appends each render at the end. The
     * container must have at least one child.
     */
    protected val lastChildView: View
        get() = videoContainer.getChildAt(videoContainer.childCount - 1)

    /** 当前播放器的 ISetSurface，不支持时为 null */
    protected val setSurface: ISetSurface?
        get() = currentPlayer?.mMediaPlayer as? ISetSurface

    // ==================== 尺寸同步 ====================

    /**
     * 尺寸适配计算
     *
     * @param containerWidth  容器宽度
     * @param containerHeight 容器高度
     * @return 视频宽度、高度，以及与容器宽高比偏差是否超过 10%
     */
    protected fun computeSizeAdjustment(
        containerWidth: Int,
        containerHeight: Int
    ): VideoSizeAdjustment {
        // A missing player counts as size 0, which takes the early return below.
        val videoWidth = currentPlayer?.videoWidth ?: 0
        val videoHeight = currentPlayer?.videoHeight ?: 0
        // Any non-positive dimension returns needsResize false instead of dividing by zero.
        if (containerWidth <= 0 || containerHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return VideoSizeAdjustment(videoWidth, videoHeight, false)
        }
        val containerAspect = containerWidth.toFloat() / containerHeight
        val videoAspect = videoWidth.toFloat() / videoHeight
        // This compares aspects relative to the container. A 1080x1920 container (0.5625) with a
        // 1920x1080 video (1.778) gives about 2.16, which is above 0.1, so needsResize is true. A
        // 720x1280 video gives 0.
        val needsResize = kotlin.math.abs(containerAspect - videoAspect) / containerAspect > 0.1f
        return VideoSizeAdjustment(videoWidth, videoHeight, needsResize)
    }

    /** 尺寸适配计算结果 */
    protected data class VideoSizeAdjustment(
        val newWidth: Int,
        val newHeight: Int,
        val needsResize: Boolean
    )

    /** 按当前显示模式计算尺寸，并调整渲染器的 LayoutParams */
    protected fun resizeRender(render: IRender, width: Int, height: Int) {
        /**
         * DefaultAttachMode writes the render width and height into size, based on the display
         * mode and the container and video dimensions.
         */
        val mode = DefaultAttachMode(getVideoDisplayMode())
        val size = IntArray(2)
        mode.getSize(
            size,
            videoContainer.width,
            videoContainer.height,
            width,
            height
        )
        LogUtils.iTag(TAG, "resizeRender view[${videoContainer.width},${videoContainer.height}], video[$width,$height], final[${size[0]},${size[1]}])")

        /**
         * A non-positive result leaves the render's current layout params untouched.
         */
        if (size[0] > 0 && size[1] > 0) {
            val view = render.asView()
            // The existing params object is changed and assigned back so the view requests a new
            // layout. The cast throws if the render view has no layout params.
            view.layoutParams = (view.layoutParams as ViewGroup.LayoutParams).apply {
                this.width = size[0]
                this.height = size[1]
            }
        }
    }

    /**
     * Keeps only the last child, which is the newest render, and releases and removes every
     * earlier one. Views are collected first so that removals do not shift the indexes being
     * walked.
     */
    fun releaseOldRenders() {
        if (videoContainer.childCount > 1) {
            val oldViews = mutableListOf<View>()
            for (i in 0 until videoContainer.childCount - 1) {
                oldViews.add(videoContainer.getChildAt(i))
            }
            oldViews.forEach { child ->
                (child as? IRender)?.release()
                videoContainer.removeViewInLayout(child)
            }
        }
    }

    // ==================== 工具方法 ====================

    protected fun getVideoDisplayMode(): VideoDisplayMode {
        // A stored video_display_mode setting is read, with the remote config value passed as its
        // default.
        val typeKey = SettingUtils.getString("video_display_mode", RemoteConfigManager.instance.videoSizeType)
        return VideoDisplayMode.fromKey(typeKey)
    }

    protected fun getUrlKey(url: String): String {
        // Strips the query string and appends the clarity suffix. For example, a/b.mp4?t=1 and
        // a/b.mp4?t=2 both map to a/b.mp4-<suffix>. An empty url gives an empty key.
        return if (url.isEmpty()) "" else "${url.substringBefore("?")}-${ClarityHelper.keySuffix()}"
    }

    protected fun buildListKey(list: List<VideoClarity>?): String {
        // A null list yields an empty key. Otherwise the key is the URL chosen by
        // ClarityHelper.pickVideoUrl.
        return if (list == null) "" else ClarityHelper.pickVideoUrl(list)
    }

    protected fun bindDataSource(oneId: String, url: String, key: String, downloadKey: String) {
        // Does nothing when no player is current. Otherwise the four values reach the player under
        // fixed map keys.
        currentPlayer?.setDataSource(mapOf(
            "video_one_id" to oneId,
            "video_url" to url,
            "video_key" to key,
            "video_download_key" to downloadKey
        ))
    }

    // ==================== 通用生命周期 ====================

    open fun preparePlayer() {
        LogUtils.iTag(TAG, "preparePlayer")
        // Only looks up an existing player and creates nothing, so both references stay null when
        // the cache has none for playerKey.
        currentPlayer = QueuePlayerCache.getPlayer(playerKey)
        attachedPlayer = currentPlayer
    }

    open fun reCreate() {
        LogUtils.iTag(TAG, "reCreate")
        initPlayer()
    }

    open fun releasePlayer() {
        LogUtils.iTag(TAG, "releasePlayer($bindingAdapterPosition)")
        // Uses attachedPlayer because the currentPlayer getter may already have returned null for
        // this key.
        QueuePlayerCache.removePlayer(playerKey, attachedPlayer)
        attachedPlayer = null
        render?.release()
        render = null
    }

    open fun clearPlayer() {
        LogUtils.iTag(TAG, "clearPlayer($bindingAdapterPosition)")
        // Clears the whole QueuePlayerCache, not just this holder's key, and leaves attachedPlayer
        // and render as they are.
        QueuePlayerCache.clear()
    }

    fun initPlayer(player: Player? = null) {
        LogUtils.iTag(TAG, "initPlayer($bindingAdapterPosition)")
        val mode = getVideoDisplayMode()
        val attachedMode = DefaultAttachMode(mode)
        // A cached player for playerKey is reused. The passed-in player or a newly built one is
        // used, and the placeholder shown, only when the cache has none.
        currentPlayer = QueuePlayerCache.getPlayer(playerKey)
        if (currentPlayer == null) {
            setPlaceholderVisible(true)
            currentPlayer = if (player != null) {
                QueuePlayerCache.addPlayer(playerKey, player)
                player
            } else {
                // The new player uses a Media3 cache and an ExoPlayer factory on the shared OkHttp
                // client, does not loop and does not start when ready.
                val item = Player.Builder(Utils.getApp())
                    .setCacheType(Player.CacheType.INSTANCE.createType(Media3Cache()))
                    .setMediaPlayerFactory(Media3ExoPlayerFactory(getHttpClient()))
                    .setAttachMode(attachedMode)
                    .setLoopWhenComplete(false)
                    .setPlayWhenReady(false).build()
                QueuePlayerCache.addPlayer(playerKey, item)
                item
            }
        }
        attachedPlayer = currentPlayer
        val newRender = LifeCycleRenderFactory.optRender(itemView.context, Player.RenderType.TEXTURE)
        render = newRender

        // 获取视频尺寸（从缓存或默认值）
        var videoWidth: Int
        var videoHeight: Int
        val cached = videoSize
        if (cached.first > 0 && cached.second > 0) {
            videoWidth = cached.first
            videoHeight = cached.second
        } else {
            // Portrait default used when the subclass has no positive size cached. It is written
            // back through setVideoSize below.
            videoWidth = 1080
            videoHeight = 1920
        }
        setVideoSize(Pair(videoWidth, videoHeight))

        // Only landscape video makes the container match its parent. Portrait keeps the
        // container's existing params.
        if (videoWidth > videoHeight) {
            (videoContainer.layoutParams as ViewGroup.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }.let {
                videoContainer.layoutParams = it
            }
        }

        // Posted so that the container's measured width and height are available when the render
        // size is computed.
        videoContainer.post {
            val sizeArray = IntArray(2)
            attachedMode.getSize(sizeArray, videoContainer.width, videoContainer.height, videoWidth, videoHeight)
            LogUtils.iTag(TAG, "initPlayer view[${videoContainer.width},${videoContainer.height}], video[$videoWidth,$videoHeight], final[${sizeArray[0]},${sizeArray[1]}])")
            if (sizeArray[0] > 0 && sizeArray[1] > 0) {
                videoContainer.addView(
                    newRender.asView(),
                    FrameLayout.LayoutParams(sizeArray[0], sizeArray[1]).apply { gravity = Gravity.CENTER }
                )
            } else {
                // Falls back to the raw video size, for example 1080x1920 pixels, when the mode
                // yields no positive size.
                videoContainer.addView(
                    newRender.asView(),
                    FrameLayout.LayoutParams(videoWidth, videoHeight).apply { gravity = Gravity.CENTER }
                )
            }
            // This subclass hook runs after the render is in the container and before the wait for
            // a surface begins.
            onRenderCreated(newRender)
            newRender.waitSurface(object : ISetSurface {
                override fun setTextureView(textureView: TextureView) {
                    (currentPlayer?.mMediaPlayer as? ISetSurface)?.setTextureView(textureView)
                    onSurfaceReady(newRender, videoWidth, videoHeight)
                }
            })
        }
    }

    /**
     * render 加入容器后回调，用于设置子类特有的渲染逻辑
     * 此回调在 waitSurface 之前调用
     */
    protected abstract fun onRenderCreated(render: IRender)

    /** 取消 updateRunnable */
    fun cancelUpdate() {
        // Only removes pending posts of updateRunnable on the main handler.
        ThreadUtils.getMainHandler().removeCallbacks(updateRunnable)
    }

    fun restartUpdate() {
        // Removing first prevents a second queued copy. runOnUiThread then runs the runnable
        // directly on the main thread or posts it from elsewhere.
        ThreadUtils.getMainHandler().removeCallbacks(updateRunnable)
        ThreadUtils.runOnUiThread(updateRunnable)
    }

    companion object {
        private const val TAG = "PlayerCard"

        /**
         * A single client shared by every player built here. It is created on the first
         * getHttpClient call, uses 15 s connect and 20 s read timeouts, and resolves DNS through
         * DnsIpCache.
         */
        private val httpClient: Lazy<OkHttpClient> = lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .eventListenerFactory(DnsIpCache.eventListenerFactory)
                .dns(DnsIpCache.fallbackDns)
                .build()
        }

        fun getHttpClient(): OkHttpClient {
            return httpClient.value
        }
    }
}
