/*
 * Holds process-wide picture-in-picture state: the attached player and view, the window size, one
 * listener, the playback parameters and the translucent-detail flag. The notify methods forward
 * events to the listener, which stays null until setListener and is cleared by reset. While the
 * service runs, trackPlay builds playback properties from the params and the player and stores
 * them in MMKV under one key. trackOver later reads that bundle, reports it as a video-over event
 * and deletes it. trackPlay does nothing until setParams and attachPlayer have both supplied
 * non-null values.
 */
package com.torrerex.storyline.biz_mainpage.trending.pip

import android.os.Bundle
import android.view.View
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.dependencies.track.toBundle
import com.torrerex.dependencies.track.toMap
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_video.Player
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PipManager {

    var isShowing: Boolean = false

    var width: Int = 1080
    var height: Int = 1920

    var player: Player? = null
        private set

    var view: View? = null
        private set

    private var listener: PipListener? = null

    private var params: PipParams? = null
        private set

    /** Set by PipService.start: the open button returns to the translucent play screen. */
    private var translucentDetail = false

    fun setEnabled(enabled: Boolean) {
        translucentDetail = enabled
    }

    fun isEnabled(): Boolean = translucentDetail

    /**
     * Opened on first use; it holds a single entry under the key "cache".
     */
    private val cache by lazy { createCache() }

    private fun createCache() = MMKV.mmkvWithID("pip_track_cache_db", MMKV.SINGLE_PROCESS_MODE)

    fun notifyPlayingChanged(isPlaying: Boolean) {
        listener?.onPlayingChanged(isPlaying)
    }

    fun notifyDismissed() {
        listener?.onPipDismissed()
    }

    fun notifyExpanded() {
        listener?.onPipExpanded()
    }

    fun notifyReady() {
        listener?.onPipReady()
    }

    /**
     * Also deletes the cached tracking bundle, so a later trackOver reports nothing.
     */
    fun reset() {
        player = null
        view = null
        listener = null
        cache.remove("cache")
    }

    fun setListener(listener: PipListener) {
        this.listener = listener
    }

    fun attachPlayer(player: Player?, view: View?) {
        this.player = player
        this.view = view
    }

    fun setParams(params: PipParams) {
        this.params = params
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /**
     * Main.immediate runs launched work at once when the caller is already on the main thread, so
     * trackPlay reads the player during the caller's own call.
     */
    val scope = CoroutineScope(Dispatchers.Main.immediate)

    fun trackPlay() {
        scope.launch {
            val pipParams = params ?: return@launch
            val player = PipManager.player ?: return@launch

            // Progress is a percentage of duration: 30000 of 60000 ms gives 50, and a non-positive
            // duration reports 100.
            val properties = TrackPlay.calculatePipParams(
                pipParams.resolution,
                player.playSpeed,
                player.duration.toInt(),
                if (player.duration > 0) {
                    (player.currentPosition.toFloat() / player.duration.toFloat() * 100).toInt()
                } else {
                    100
                },
                "active_trigger",
                pipParams.hdrMode,
                SettingUtils.Setting.isHdrMode(),
                pipParams.fullscreen
            )

            withContext(Dispatchers.IO) {
                // The running check is repeated after the thread switch, and a null result from
                // calculatePipParams leaves the previous entry in place.
                if (PipService.isRunning() && properties != null) {
                    // 缓存埋点参数
                    cache.encode("cache", properties.toBundle())
                }
            }
        }
    }

    fun trackOver() {
        scope.launch {
            withContext(Dispatchers.IO) {
                cache.decodeParcelable("cache", Bundle::class.java)
            }?.let {
                OneTrackAnalytics.track("content_item_video_over", it.toMap())
            }
            // The entry is removed whether or not a bundle was found, on the main thread after the
            // read completes.
            cache.remove("cache")
        }
    }

    interface PipListener {
        fun onPipReady()
        fun onPipDismissed()
        fun onPipExpanded()
        fun onPlayingChanged(isPlaying: Boolean)
    }

    class PipParams(
        val resolution: String,// 分辨率
        val hdrMode: Boolean?, // hdr模式
        val fullscreen: Boolean
    )
}
