/*
 * Keeps one shared video Player in a singleton, together with the URL and key of the video loaded
 * into it. getPlayer builds the player lazily through initPlayer. playVideo does nothing until a
 * player exists, so getPlayer or initPlayer must run first. release reports playback progress,
 * detaches listeners, frees the player and clears all three fields, so the next getPlayer builds a
 * new player. getProgressPercent, getPlayer, release and playVideo lock on the object; initPlayer
 * and releasePlayer do not.
 */
package homepage

import android.content.Context
import android.util.Log

import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.track.HomeTrackPlay
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.attach.DefaultAttachMode
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3Cache
import com.torrerex.storyline.biz_video.player.impl.media3.Media3ExoPlayerFactory

import okhttp3.OkHttpClient

/**
 * 视频播放器管理类
 * 负责播放器的创建、复用、释放等操作
 */
object AppContextHolder {

    private var currentPlayer: Player? = null
    private var currentUrl: String? = null
    private var currentKey: String? = null

    /**
     * 创建播放器配置
     */
    fun initPlayer(context: Context) {
        // The player is built on the application context from Utils.getApp(). It caches with
        // Media3Cache, loads media through an OkHttp-backed Media3 factory, loops when a video
        // completes and starts as soon as it is ready.
        currentPlayer = Player.Builder(Utils.getApp())
            .setCacheType(Player.CacheType.INSTANCE.createType(Media3Cache()))
            .setMediaPlayerFactory(Media3ExoPlayerFactory(OkHttpClient()))
            .setAttachMode(DefaultAttachMode())
            .setLoopWhenComplete(true)
            .setPlayWhenReady(true)
            .build()
        Log.d("CommunityPlayerManager", "Global player created")
    }

    // 获取进度百分比
    @Synchronized
    fun getProgressPercent(): Int {
        val player = currentPlayer
        return if (player != null) {
            // With a position of 30000 and a duration of 120000, the result is 3000000 / 120000 =
            // 25. The value is capped at 100. A non-positive duration or position gives 100, and
            // having no player gives 0.
            if (player.duration > 0 && player.currentPosition > 0) {
                ((player.currentPosition * 100) / player.duration).toInt().coerceAtMost(100)
            } else {
                100
            }
        } else {
            0
        }
    }


    /**
     * 获取全局播放器
     */
    @Synchronized
    fun getPlayer(context: Context): Player {
        if (currentPlayer == null) {
            initPlayer(context)
        }
        // initPlayer assigns currentPlayer whenever it returns normally, so this assertion holds
        // after the null check.
        return currentPlayer!!
    }


    /**
     * 释放全局播放器
     */
    @Synchronized
    fun release() {
        // Progress is reported before releasePlayer, while the player can still give its position.
        // The call re-enters the same lock, which is allowed.
        currentPlayer?.let {
            // 释放时上报当前播放进度
            HomeTrackPlay.stopPlay(getProgressPercent())
            // 清理资源
            releasePlayer(it)
            // The key is cleared so that a later playVideo with the same key is not skipped.
            currentPlayer = null
            currentUrl = null
            currentKey = null
            Log.d("CommunityPlayerManager", "Global player released")
        }
    }

    /**
     * 释放播放器
     */
    fun releasePlayer(player: Player) {
        try {
            // 清理监听器
            player.apply {
                // Listeners are cleared before release. Any exception is logged and swallowed, so
                // release still resets the fields.
                setOnPreparedListener(null)
                setOnInfoListener(null)
                setOnErrorListener(null)
                setOnCompletionListener(null)
                setOnSeekCompleteListener(null)
                setOnBufferingUpdateListener(null)
                setOnVideoSizeChangedListener(null)
            }
            player.release()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("CommunityPlayerManager", "Error releasing player", e)
        }
    }

    /**
     * 播放视频
     * @param videoUrl 视频地址
     * @param videoKey 视频唯一标识（用于判断是否需要切换）
     * @param muted 是否静音
     */
    @Synchronized
    fun playVideo(videoUrl: String, videoKey: String, muted: Boolean) {
        // Without a player this call is silently ignored.
        val player = currentPlayer ?: return

        // A repeated key returns before setSoundOn, so a new muted value is not applied.
        if (currentKey == videoKey) {
            // 同一个视频，不需要切换
            return
        }

        player.pause()

        currentUrl = videoUrl
        currentKey = videoKey
        player.setSoundOn(!muted)

        // 设置数据源
        player.setDataSource(mapOf<String, Any>("video_url" to videoUrl, "video_key" to videoKey))
        player.start()
        Log.d("CommunityPlayerManager", "Set data source: $videoUrl")
    }
}
