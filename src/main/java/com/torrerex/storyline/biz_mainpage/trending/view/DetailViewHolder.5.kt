package com.torrerex.storyline.biz_mainpage.trending.view

import android.util.Log
import android.view.View
import androidx.compose.runtime.MutableState
import com.blankj.utilcode.util.ThreadUtils
import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.biz_mainpage.R
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.BackgroundPlayHelper
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import com.torrerex.storyline.biz_mainpage.trending.pip.PipLayoutUtils
import com.torrerex.storyline.biz_mainpage.trending.pip.PipManager
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import com.torrerex.storyline.biz_video.effect.SelfColor
import com.torrerex.storyline.biz_video.ktx.awaitPlaying
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import com.torrerex.storyline.biz_video.player.impl.media3.Media3ExoPlayerFactory
import com.torrerex.storyline.biz_video.surface.IRender
import app.series.ClarityHelper
import app.autooff.SleepTimer
import app.telranix.CampaignWidgetManager
import brimelin.BrimeLinManager
import app.device.AppHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DetailViewHolder private constructor(
    itemView: View,
    private var scope: CoroutineScope
) : PlayerCardHolder(itemView) {

    private var isClickEnabled = false

    var videoId: String? = null
    var currentEpisode: ShortVideoEpisodeVOEntity? = null

    var isMuted: Boolean = false

    private var dragScale: Float = 0f
    private var animFrame: Int = 0
    var horizontalController : PlayDetailHorizontalControllerView? = null

    private val selfColor: SelfColor = SelfColor(itemView.context.getColor(R.color.play_def_main_color))
    var selectedState: MutableState<Boolean>? = null
    var isActive = false
    var currentTitle:String ? =null
    var currentVertPoster: String?=null
    var pendingPosition: Int = 0
    private var playbackReady = false
    private var hasRecommendPlayer = false
    private var isPaused = false
    /**
     * 设置播放器错误回调
     */
    private fun setupErrorListener() {
        // Every branch of this listener returns true, so the player never falls back to its own
        // error handling. Each retry below is gated by its own per-episode flag, so one episode
        // can get several different retries but only one of each kind.
        getCurrentPlayer()?.setOnErrorListener(object : IMediaPlayer.OnErrorListener {
            override fun onError(
                player: IMediaPlayer?,
                what: Int,
                extra: String
            ): Boolean {
                // 当前激活的 holder 出错时取消其任务
                val currentHolder = getViewModel(this@DetailViewHolder).getActiveHolder()
                // Only the holder that matches the active holder's k() cancels the shared play
                // job. Errors from sibling holders leave that job running.
                if (currentHolder != null && currentHolder.k() == k()) {
                    getViewModel(this@DetailViewHolder).getPlayJob()?.cancel()
                }
                // ===== 特殊处理：7001 错误，重新刷新播放器 =====
                if (what == 7001) {
                    val episode = getEpisode()

                    // 仅重试一次
                    if (episode != null && !episode.retryFrame) {
                        // 使用当前已缓存设置重新开始
                        refreshPlayer()
                        resumePlayIfNeeded(this@DetailViewHolder)
                        // 标记已经重试过
                        getEpisode()?.retryFrame = true
                        // Picture-in-picture takes precedence. When both services are running,
                        // only the PiP layout is refreshed.
                        if (PipService.isServiceRunning) {
                            PipLayoutUtils.postRefresh(
                                getViewModel(this@DetailViewHolder)
                            )
                        } else if (PlayBackService.isServiceRunning) {
                            BackgroundPlayHelper.syncPlayback(getViewModel(this@DetailViewHolder))
                        }
                        // 已处理错误，直接返回
                        return true
                    }
                }
                // ===== 特殊处理：编解码相关错误，重试并且降级 =====
                if (what == 4001 ||
                    what == 4002 ||
                    what == 4003 ||
                    what == 4004 ||
                    what == 4005 ||
                    what == 4006 ||
                    what == 5001
                ) {
                    val episode = getEpisode()
                    // 仅重试一次
                    if (episode != null && !episode.retryCodecError) {
                        // 如果H265有H264则用H264重试
                        if (!getEpisode()?.video264ClarityList.isNullOrEmpty()) {
                            // The H.264 list replaces the current list only when it is non-empty.
                            // Otherwise the retry keeps the same list and relies only on the lower
                            // clarity.
                            getEpisode()?.videoClarityList = getEpisode()?.video264ClarityList!!
                        }

                        // 4006 always drops to 480P. The other codec errors choose 480P or 720P
                        // based on the device class.
                        if (what == 4006){
                            ClarityHelper.updateCurrentClarity("480P")
                        }else{
                            if (AppHelper.isLowEndDevice()){
                                ClarityHelper.updateCurrentClarity("480P")
                            }else {
                                ClarityHelper.updateCurrentClarity("720P")
                            }
                        }
                        // The old player is cleared now, but the rebuild waits 200 ms on the main
                        // handler.
                        clearPlayer2()
                        ThreadUtils.getMainHandler().postDelayed({
                            refreshPlayer()
                        }, 200)
                        resumePlayIfNeeded(this@DetailViewHolder)

                        // The flag is set synchronously, before the delayed refresh runs, so a
                        // codec error during the 200 ms gap still counts as already retried.
                        getEpisode()?.retryCodecError = true
                        return true
                    }
                }
                // ===== 特殊处理：2004 错误，交给 handle403Error 处理 =====
                if (what == 2004) {
                    // 防止重复调用 handle403Error
                    if (getEpisode()?.retry403doing == true) {
                        // While a 403 recovery is in flight, repeated 2004 errors are swallowed
                        // without showing the error UI.
                        return true
                    }
                    // 标记正在进行 403 重试
                    getEpisode()?.retry403doing = true

                    // With no episode, this still runs with an empty oneId and order 0.
                    getViewModel(this@DetailViewHolder).handle403Error(
                        getEpisode()?.oneId ?: "",
                        getEpisode()?.playOrder ?: 0,
                        {
                            resumePlayIfNeeded(this@DetailViewHolder)
                            // 清除标记，下次可以重新触发
                            getEpisode()?.retry403doing = false
                        },
                        { error ->
                            Log.e("VideoDetailCard", "handle403Error: 解密失败", error)
                            showNetworkError()
                            TrackPlay.errorPlay(
                                "10001",
                                error.message.toString(),
                                "",
                                SettingUtils.Setting.isHdrMode()
                            )

                            // The flag is cleared on failure as well as success, so a later 2004
                            // can start a new recovery.
                            getEpisode()?.retry403doing = false
                        }
                    )

                    // 已处理错误，直接返回
                    return true
                }
                // 缓存相关错误：检测到 CacheDataSource 或 ParserException，清除旧缓存并重试
                if (what == 3001 || extra.contains("CacheDataSource") || extra.contains("ParserException")) {
                    val episode = getEpisode()
                    // 仅重试一次
                    if (episode != null && !episode.retryCacheError) {
                        // The cache key is built from the current clarity list, so removal must
                        // happen before the list is swapped to H.264. Otherwise the entry for the
                        // wrong list would be removed.
                        Media3ExoPlayerFactory.Cache.removeCache(getUrlKey(buildListKey(getEpisode()?.videoClarityList)))

                        if (!getEpisode()?.video264ClarityList.isNullOrEmpty()) {
                            getEpisode()?.videoClarityList = getEpisode()?.video264ClarityList!!
                        }else{
                            ClarityHelper.updateCurrentClarity("720P")
                        }
                        refreshPlayer()
                        resumePlayIfNeeded(this@DetailViewHolder)
                        getEpisode()?.retryCacheError = true
                        return true
                    }
                }
                // EXOPLAYER 内部错误：Player release timed out / Detaching surface timed out
                // 忽略此错误，不影响播放状态
                if (what == 1003 &&
                    (extra.contains("Player release timed out") || extra.contains("Detaching surface timed out"))) {
                    return true
                }
                // 播放器操作超时或网络连接超时，重试播放
                if (what == 1003 || what == 2002) {
                    val episode = getEpisode()
                    if (episode != null && !episode.retryTimeoutError) {
                        refreshPlayer()
                        resumePlayIfNeeded(this@DetailViewHolder)
                        getEpisode()?.retryTimeoutError = true
                        return true
                    }
                }
                // 网络错误 2001，仅重试一次
                if (what == 2001) {
                    val episode = getEpisode()
                    if (episode != null && !episode.retryDnsError) {
                        // Unlike the other branches, this flag is set before the refresh.
                        getEpisode()?.retryDnsError = true
                        refreshPlayer()
                        resumePlayIfNeeded(this@DetailViewHolder)
                        return true
                    }
                }
                // ===== 错误上报埋点 =====
                val currentPos = player?.currentPosition ?: 0L
                getPlayStateHolder()?.savePlayPosition(
                    getEpisode()?.oneId ?: "",
                    getEpisode()?.playOrder ?: 0,
                    currentPos.toInt()
                )
                // 显示重试按钮
                showNetworkError()
                TrackPlay.errorPlay(
                    what.toString(),
                    extra,
                    "",
                    SettingUtils.Setting.isHdrMode()
                )
                Log.d(
                    "VideoDetailCard",
                    "onError: what = $what, extra = $extra, currentPosition = $currentPos, oneId = ${
                        getEpisode()?.oneId
                    }"
                )
                return true
            }
        })
    }

    /**
     * 等待播放器开始播放后，根据状态上报重新播放或暂停
     */
    private fun resumePlayIfNeeded(holder: DetailViewHolder) {
        // Main.immediate runs the coroutine right away when already on the main thread. Nothing
        // happens if the player never reports content, or while background playback owns the
        // player.
        getScope(holder).launch(Dispatchers.Main.immediate) {
            val hasContent = holder.getCurrentPlayer()?.awaitPlaying() ?: false
            if (hasContent && !PlayBackService.isServiceRunning) {
                if(getViewModel(holder).shouldResumePlay()){
                    TrackPlay.reStartPlay(true)
                }else{
                    holder.getCurrentPlayer()?.pause()
                }
            }
        }
    }

    /**
     * 设置播放器信息回调
     */
    private fun setupInfoListener(): IMediaPlayer.OnInfoListener? {
        // With no current player, no listener is attached and null is returned.
        val currentPlayer = getCurrentPlayer() ?: return null
        val listener = object : IMediaPlayer.OnInfoListener {
            override fun onInfo(
                player: IMediaPlayer?,
                what: Int,
                extra: Any
            ): Boolean {
                // 只处理当前激活播放器的 onInfo，忽略兄弟 holder
                val currentHolder = getViewModel(this@DetailViewHolder).getActiveHolder()
                // Inactive holders return false, and none of the shared managers are touched.
                if (currentHolder == null || currentHolder.k() != k()) return false
                Log.d(
                    "VideoDetailCard",
                    "onInfo: , what = $what, extra = $extra"
                )
                when (what) {

                    113 -> {            // 状态变化
                        // The `as` casts throw ClassCastException if extra has another type.
                        val state = extra as Int
                        Log.d(
                            "VideoDetailCard",
                            "onInfo:INFO_PLAYBACK_STATE_CHANGED $state "
                        )
                        // State 2 switches fullscreen, readiness, widget mute, egg visibility and
                        // the PiP playing flag on. State 3 switches them off, but only once the
                        // holder is prepared. Any other state only reports the buffer interval.
                        if (state == 2) {
                            setFullscreen(this@DetailViewHolder, true)
                            setPlaybackReady(true)
                            CampaignWidgetManager.setPlayerMuted(true)
                            BrimeLinManager.updateVisibility(true)
                            PipManager.notifyPlayingChanged(true)
                            // 继续播放时恢复埋点计时
                            if (player?.playWhenReady == true) {
                                getViewModel(this@DetailViewHolder).resumeTracking()
                            } else {
                                // 未处于继续播放时报告缓冲时间间隔
                                getViewModel(this@DetailViewHolder).reportBufferInterval()
                            }
                        } else if (state == 3 && getIsPrepared(this@DetailViewHolder)) {
                            setFullscreen(this@DetailViewHolder, false)
                            setPlaybackReady(false)
                            CampaignWidgetManager.setPlayerMuted(false)
                            BrimeLinManager.updateVisibility(false)
                            PipManager.notifyPlayingChanged(false)
                            getViewModel(this@DetailViewHolder).reportBufferInterval()
                        } else {
                            getViewModel(this@DetailViewHolder).reportBufferInterval()
                        }
                    }

                    120 -> {                 // 播放状态变化
                        val isPlaying = extra as Boolean
                        Log.d(
                            "VideoDetailCard",
                            "onInfo: INFO_IS_PLAYING_CHANGED isPlaying = $isPlaying"
                        )
                        CampaignWidgetManager.setCampaignActive(isPlaying)
                        BrimeLinManager.setPlaying(isPlaying)
                        TrackPlay.playOrPause(isPlaying)
                        if (isPlaying) {
                            getViewModel(this@DetailViewHolder).markPlayStartTime()  // 标记播放开始时间
                            hideNetworkError()
                            getControllerView().hidePauseButton()
                            SleepTimer.keepScreenOn()
                            // 恢复播放速度
                            val speed = DataUtils.getInstance().getData("play_speed")
                            // The stored speed is applied only if it was saved as a Float.
                            // Otherwise the player keeps its current ratio.
                            if (speed is Float) {
                                getCurrentPlayer()?.playRatio = speed
                            }
                            getViewModel(this@DetailViewHolder).reportBufferInterval()

                            // This is deferred to the container's next message. The
                            // pending-auto-play flag is cleared even when the activity is
                            // restricted or there is no comment id.
                            videoContainer.post {
                                if (getViewModel(this@DetailViewHolder).isPendingAutoPlay()) {
                                    // The nullable cast only handles null. A context of any other
                                    // type throws.
                                    val ctx = itemView.context as PlayDetailActivity?
                                    if (ctx != null && !ctx.isPlaybackRestricted()) {
                                        getViewModel(this@DetailViewHolder).getCommentId()?.takeIf { it.isNotEmpty() }?.let { cid ->
                                            onCommentClick(cid)
                                            if (getViewModel(this@DetailViewHolder).isCommentDeleted() == true) {
                                                CustomToastUtil.showTop(ctx, "该评论已被删除")
                                            }
                                        }
                                    }
                                    getViewModel(this@DetailViewHolder).setPendingAutoPlay(false)
                                } }
                        }
                    }
                }
                // Unhandled what codes are still reported as consumed for the active holder.
                return true
            }

        }
        currentPlayer.setOnInfoListener(listener)
        return listener
    }

    /**
     * 设置播放器准备完成回调
     */
    private fun setupPreparedListener(
        render: IRender,
        width: Int,
        height: Int
    ): IMediaPlayer.OnPreparedListener?{
        // With no current player, nothing is attached and null is returned. width and height are
        // the values captured when this method was called, not read at prepare time.
        val currentPlayer = getCurrentPlayer() ?: return null
        val listener = object : IMediaPlayer.OnPreparedListener {
            override fun onPrepared(player: IMediaPlayer?) {
                // 重置播放状态
                setPlaybackReady(false)
                // 重置状态
                resetState(this@DetailViewHolder)
                // 计算尺寸，需要调整时同步到剧集实体并调整渲染视图
                val result = computeSizeAdjustment(width, height)
                // The episode size is updated at once, but the render resize happens on a later
                // post. Frame-ready and onSeriesEntered follow the resize in that same post, so
                // they never fire on the old size.
                if (result.needsResize) {
                    getEpisode()?.width = result.newWidth
                    getEpisode()?.height = result.newHeight
                    videoContainer.post {
                        resizeRender(render, result.newWidth, result.newHeight)
                        syncFullScreenState(this@DetailViewHolder, this@DetailViewHolder, isPortraitVideo())
                        adjustLicenseMargin(render.asView())
                        // 首帧就绪，进入剧集引导
                        setFrameReady(true)
                        onSeriesEntered()
                    }
                } else {
                    // 尺寸合适，直接显示
                    // 首帧就绪，进入剧集引导
                    setFrameReady(true)
                    onSeriesEntered()
                }
            }
        }
        currentPlayer.setOnPreparedListener(listener)
        return listener
    }
    companion object
}
