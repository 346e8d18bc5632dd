package com.torrerex.storyline.biz_mainpage.trending.view

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import app.bottomnav.BottomNavCallback
import app.res.Style
import app.collect.CollectAndHistoryManager
import app.series.ClarityHelper
import app.series.PlaySpeedManager
import app.telranix.ImmersivePageAdapter
import comment.CommentDialogHelper
import trending.view.PlayFeedbackSheet
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.blankj.utilcode.util.ThreadUtils
import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.FeedbackItem
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import com.torrerex.storyline.biz_video.surface.IRender
import feed.PlayRecordCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * One page of the short-video feed (TrendingFragment through ImmersivePageAdapter): the drama's
 * recommended episode in a player kept by QueuePlayerCache, under the controller overlay.
 */
class ImmersiveVideoCard(view: View) : PlayerCardHolder(view) {

    companion object {
        const val TAG = "ImmersiveVideoCard"
    }

    private val controlView: ControllerView = ControllerView(itemView.context)

    var adapter: ImmersivePageAdapter? = null
        private set

    var shortVideoVO: ShortVideoVO? = null
        private set

    val shortVideo: ShortVideoVO?
        get() = shortVideoVO

    var onCheckLoginListener: ImmersivePageAdapter.IOnCheckLoginListener? = null

    /** Set while the card plays a player handed back by the detail page: it keeps its position. */
    var isPendingResume = false
        private set

    var likeCallback: PlayRecordCallback? = null
        private set

    private var isCollected = false
    val isLiked: Boolean
        get() = isCollected
    private var collectCount = 0
    private var allowAutoPlay = true
    private var isPreload = false
    private var isSeeking = false
    private var isLongPress = false
    private var trendingPosition = 0
    private var rootContainer: FrameLayout? = null
    private var panelCallback: ((Boolean) -> Unit)? = null
    private var stateCallback: BottomNavCallback? = null
    private var speedCallback: ((Float) -> Unit)? = null
    private var feedbackCallback: ((String, List<FeedbackItem>, Int, (String) -> Unit) -> Unit)? = null
    private var playStateCallback: ((Float) -> Unit)? = null
    private var scope = CoroutineScope(Dispatchers.Main.immediate)

    /** Moves the seek bar with the player every 200 ms while the card plays. */
    private val positionRunnable: Runnable = object : Runnable {
        override fun run() {
            val player = currentPlayer ?: return
            if (!isSeeking) {
                val duration = player.duration
                if (duration > 0) controlView.binding.seekBar.max = duration.toInt()
                controlView.updateProgress(player.currentPosition)
            }
            ThreadUtils.getMainHandler().postDelayed(this, 200L)
        }
    }

    private val gestureListener = object : OnGestureListener {
        override fun onTap(region: Int, x: Float, y: Float) {
            togglePlay()
        }

        override fun onDoubleTap(region: Int, event: MotionEvent?) {
            // A double tap only collects; it never takes a collect back.
            if (!isCollected) toggleCollect(true)
        }

        override fun onTouchStart(region: Int) {}

        override fun onTouchUp(region: Int) {
            // Releasing a long press returns to the speed the user chose.
            if (isLongPress) {
                isLongPress = false
                currentPlayer?.playSpeed = PlaySpeedManager.getSpeed()
                speedCallback?.invoke(PlaySpeedManager.getSpeed())
            }
        }

        override fun onTouchMove(event: OnGestureListener.GestureEvent) {}

        override fun onScale(scaleInOrOut: Int) {}

        override fun onLongPress(region: Int) {
            // The middle of the card opens the play settings; either side plays at 2x until the
            // finger lifts.
            if (region == OnGestureListener.REGION_CENTER) {
                showPlaySetting()
                return
            }
            val player = currentPlayer ?: return
            if (!player.isPlaying) return
            isLongPress = true
            player.playSpeed = 2f
            speedCallback?.invoke(2f)
            scope.launch { PlayLongSpeedTrack(this@ImmersiveVideoCard)() }
        }
    }

    private val completionListener = object : IMediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: IMediaPlayer?) {
            // A finished episode is saved as watched from the start, then the feed moves on.
            val vo = shortVideoVO ?: return
            likeCallback?.onSavePlayPosition(vo.oneId, vo.recommendEpisodeNumber ?: 1, 0)
            adapter?.playNext()
        }
    }

    /**
     * An expired link (2004, the server's 403) gets fresh links through the adapter; a timeout
     * (1003, 2002) or a failed lookup (2001) is retried once per episode; anything else shows the
     * retry button and is reported.
     */
    private val errorListener = IMediaPlayer.OnErrorListener { _, what, extra ->
        val vo = shortVideoVO
        if (vo != null) {
            if (what == 2004) {
                if (!vo.retry403doing) {
                    vo.retry403doing = true
                    adapter?.handle403Error(
                        vo.oneId, vo.recommendEpisodeNumber ?: 1,
                        { vo.retry403doing = false },
                        {
                            vo.retry403doing = false
                            showErrorView(true)
                        }
                    )
                }
                return@OnErrorListener true
            }
            if ((what == 1003 || what == 2002) && !vo.retryTimeoutError) {
                vo.retryTimeoutError = true
                refreshPlayer(adapter?.currentHolder === this)
                return@OnErrorListener true
            }
            if (what == 2001 && !vo.retryDnsError) {
                vo.retryDnsError = true
                refreshPlayer(adapter?.currentHolder === this)
                return@OnErrorListener true
            }
        }
        showErrorView(true)
        TrackPlay.errorPlay(what.toString(), extra, "", SettingUtils.Setting.isHdrMode())
        true
    }

    init {
        (itemView as ViewGroup).addView(
            controlView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        controlView.binding.gestureView.setOnGestureListener(gestureListener)
        controlView.binding.collectButton.setOnClickListener { toggleCollect(false) }
        controlView.binding.shareButton.setOnClickListener { showShare() }
        controlView.binding.commentButton.setOnClickListener { showComments() }
        controlView.binding.enterEpisodesLayout.setOnClickListener { openWholeDrama() }
        controlView.binding.detailSeriesLayout.setOnClickListener { showSeries() }
        controlView.binding.retryButton.setOnClickListener { reloadPlayer() }
        controlView.binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isSeeking = false
                currentPlayer?.seekTo(seekBar.progress)
            }
        })
    }

    fun getControllerView(): ControllerView = controlView

    fun getPlayer(): Player? = currentPlayer

    fun getPlayKey(): String = playerKey

    fun getVideoView(): View? = render?.asView()

    // ==================== PlayerCardHolder ====================

    override val playerKey: String
        get() = "feed-${shortVideoVO?.oneId}-${shortVideoVO?.recommendEpisodeNumber}"

    public override val videoSize: Pair<Int, Int>
        get() = Pair(shortVideoVO?.width ?: 0, shortVideoVO?.height ?: 0)

    override fun setVideoSize(size: Pair<Int, Int>) {
        shortVideoVO?.width = size.first
        shortVideoVO?.height = size.second
    }

    override fun setPlaceholderVisible(visible: Boolean) {
        controlView.binding.posterImage.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override val updateRunnable: Runnable
        get() = positionRunnable

    override fun onRenderCreated(render: IRender) {}

    /** The surface is there: the episode's url goes to the player, which prepares without playing. */
    override fun onSurfaceReady(render: IRender, width: Int, height: Int) {
        val vo = shortVideoVO ?: run {
            releasePlayer()
            return
        }
        val player = currentPlayer ?: return
        player.setOnCompletionListener(completionListener)
        player.setOnErrorListener(errorListener)
        player.setOnPreparedListener(IMediaPlayer.OnPreparedListener {
            setPlaceholderVisible(false)
            showErrorView(false)
        })
        // A player reused from the cache or handed back already holds its source.
        if (player.duration > 0 || isPendingResume) return
        val url = buildListKey(vo.videoClarityList)
        bindDataSource(vo.oneId, url, getUrlKey(url), "")
        player.start()
    }

    // ==================== Binding ====================

    /** Binds the item at [position] of [adapter]'s list; [preload] marks the page below the first. */
    fun bindVideo(adapter: ImmersivePageAdapter, vo: ShortVideoVO, position: Int, preload: Boolean = false) {
        this.adapter = adapter
        isPreload = preload
        Log.d(TAG, "bindVideo($position, ${vo.oneId}, preload = $preload)")
        bindVideo(vo)
    }

    /** Shows [vo] and makes the card's player ready for it. */
    fun bindVideo(vo: ShortVideoVO) {
        shortVideoVO = vo
        refreshView()
        initPlayer()
    }

    fun setShortVideo(vo: ShortVideoVO) {
        shortVideoVO = vo
        refreshView()
    }

    /** Fills the controller from the bound item: title, episode, counts, collect and pay state. */
    fun refreshView() {
        val vo = shortVideoVO ?: return
        controlView.bind(vo)
        controlView.binding.commentButton.setCommentCount(vo.commentCount ?: 0)
        val saved = CollectAndHistoryManager.getCollectInfo(vo.oneId)
        setCollected(saved.first ?: (vo.collect == true))
        setCollectCount(saved.second ?: vo.collectionCount ?: 0)
        refreshPayState()
    }

    fun refreshPayState() {
        val vo = shortVideoVO ?: return
        controlView.binding.payBinding.root.visibility = if (vo.showPayTips) View.VISIBLE else View.GONE
    }

    fun setCollected(flag: Boolean) {
        isCollected = flag
        controlView.binding.collectButton.setCollected(flag)
    }

    fun setCollectCount(count: Int) {
        collectCount = maxOf(0, count)
        controlView.binding.collectButton.setCollectCount(collectCount)
    }

    /** Collects or takes back the drama; a collect needs a signed-in user. */
    private fun toggleCollect(isDoubleClick: Boolean) {
        val vo = shortVideoVO ?: return
        if (!AccountManager.isLoginWithBlock()) {
            onCheckLoginListener?.loginSafely()
            return
        }
        val collected = !isCollected
        isCollected = collected
        controlView.binding.collectButton.setCollected(collected, true)
        setCollectCount(collectCount + if (collected) 1 else -1)
        vo.collect = collected
        // The server and the local store both learn of it (fetchVideoPage is the manager's
        // add-collect), and the collect flag and count that refreshView reads are set with it.
        scope.launch {
            if (collected) {
                CollectAndHistoryManager.fetchVideoPage(vo.oneId, vo.recommendEpisodeId ?: "", vo.recommendEpisodeNumber ?: 1, collectCount)
            } else {
                CollectAndHistoryManager.cancelCollect(vo.oneId, vo.recommendEpisodeId ?: "")
                likeCallback?.onDeleteCollect(vo.oneId, vo.recommendEpisodeId ?: "")
            }
            CollectClickTrack(vo, this@ImmersiveVideoCard, isDoubleClick)
        }
    }

    /** The share sheet for the drama's episode: its channels, the link to copy, close. */
    private fun showShare() {
        val vo = shortVideoVO ?: return
        val dialog = BottomSheetDialog(itemView.context, Style.BottomSheetDialog)
        val layout = ShareLayout(itemView.context)
        layout.setVertPos(vo.vertPoster)
        layout.initChannels(itemView.context)
        val params = LinkedHashMap<String, Any?>()
        params["item_chapter"] = vo.recommendEpisodeNumber
        params["item_position"] = bindingAdapterPosition + 1
        params.putAll(vo.toTrackParams())
        layout.setShareData(
            params, vo.title, vo.shortPlayTag, vo.description, vo.recommendEpisodeShareH5Url,
            vo.vertPoster, vo.recommendEpisodeShareText
        )
        layout.setOnClickClose { dialog.dismiss() }
        showPanel(dialog, layout)
        scope.launch(block = ImmersiveShareTrack(params))
    }

    /** The episode's comments; a time in a comment seeks this card's player there. */
    private fun showComments() {
        val vo = shortVideoVO ?: return
        panelCallback?.invoke(false)
        CommentDialogHelper.getInstance(itemView.context).createCommentDialog(
            itemView.context,
            vo.oneId,
            vo.recommendEpisodeId ?: "",
            vo.commentCount ?: 0,
            vo.toTrackParams(),
            vo.recommendEpisodeNumber ?: 1,
            null,
            {},
            { position -> seekFromComment(position) },
            { panelCallback?.invoke(true) },
            {}
        ).show()
    }

    private fun seekFromComment(position: Long): Boolean {
        val duration = currentPlayer?.duration ?: 0L
        if (duration > 0L && position <= duration) {
            currentPlayer?.seekTo(position.toInt())
            return true
        }
        return false
    }

    /** The bar under the card opens the drama's play page, where every episode is. */
    private fun openWholeDrama() {
        val vo = shortVideoVO ?: return
        PlayDetailActivity.launch(itemView.context, vo.oneId, bindingAdapterPosition + 1, trackKey = vo.traceId, traceKv = vo.traceKv)
        scope.launch(block = WholeEpisodeTrackTask(controlView))
    }

    /** The series bar lists the other seasons of the drama's series in the feed's series sheet. */
    private fun showSeries() {
        val vo = shortVideoVO ?: return
        adapter?.getOrCreateLoadingView(itemView.context)?.showSheetFor(vo.seriesDramaId, vo.oneId)
    }

    /**
     * Speed and clarity of this card's player, and "not interested": the reasons sheet, whose
     * answer goes to the feed's feedback listener with this card's position.
     */
    private fun showPlaySetting() {
        val vo = shortVideoVO ?: return
        val dialog = BottomSheetDialog(itemView.context, Style.BottomSheetDialog)
        val layout = PlaySettingLayout(itemView.context)
        layout.bindPlayer(currentPlayer, vo.videoClarityList, false, true, vo.recommendEpisodeNumber)
        layout.setOnNotInterestedListener {
            dialog.dismiss()
            val position = bindingAdapterPosition
            PlayFeedbackSheet.show(itemView.context, vo, 0, position + 1, vo.recommendEpisodeNumber ?: 1) { oneId, feedbacks, showMsg ->
                feedbackCallback?.invoke(oneId ?: vo.oneId, feedbacks, position, showMsg)
            }
        }
        showPanel(dialog, layout)
    }

    /** A sheet over the card holds the feed still until it closes. */
    private fun showPanel(dialog: BottomSheetDialog, content: View) {
        dialog.setContentView(content)
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.behavior.skipCollapsed = true
        dialog.setOnDismissListener { panelCallback?.invoke(true) }
        panelCallback?.invoke(false)
        dialog.show()
    }

    // ==================== Callbacks from the adapter ====================

    fun setTrendingPosition(position: Int) {
        trendingPosition = position
    }

    fun setRootContainer(container: FrameLayout) {
        rootContainer = container
    }

    fun setLikeCallback(callback: PlayRecordCallback?) {
        likeCallback = callback
    }

    fun setPanelCallback(callback: (Boolean) -> Unit) {
        panelCallback = callback
    }

    fun setStateCallback(callback: BottomNavCallback?) {
        stateCallback = callback
    }

    fun setSpeedCallback2(callback: (Float) -> Unit) {
        speedCallback = callback
    }

    fun setFeedbackCallback(callback: ((String, List<FeedbackItem>, Int, (String) -> Unit) -> Unit)?) {
        feedbackCallback = callback
    }

    fun setPlayStateCallback(callback: ((Float) -> Unit)?) {
        playStateCallback = callback
    }

    fun setAllowAutoPlay(allow: Boolean) {
        allowAutoPlay = allow
    }

    fun setReusePlayer(reuse: Boolean) {
        isPendingResume = reuse
    }

    // ==================== Player ====================

    /** Creates (or takes from the cache) this card's player and its surface. */
    fun createPlayer() {
        initPlayer()
    }

    /** The page below the first one prepares its episode while the first plays. */
    fun preloadVideo() {
        if (currentPlayer == null) initPlayer()
    }

    /**
     * Builds the player again: with [player] (handed back by the detail page) when given, else a
     * new or cached one; [autoPlay] starts it once the card is the adapter's current one.
     */
    fun reloadPlayer(autoPlay: Boolean = true, player: Player? = null) {
        if (shortVideoVO == null) return
        if (player == null) releasePlayer()
        videoContainer.removeAllViews()
        initPlayer(player)
        if (autoPlay && allowAutoPlay && adapter?.currentHolder === this) {
            adapter?.setCurrentPosition(bindingAdapterPosition, currentPlayer)
        }
    }

    /** A new clarity list arrived (after a 403): the same player takes the new url. */
    fun refreshPlayer(autoPlay: Boolean = true) {
        val vo = shortVideoVO ?: return
        val player = currentPlayer ?: return reloadPlayer(autoPlay)
        val url = buildListKey(vo.videoClarityList)
        bindDataSource(vo.oneId, url, getUrlKey(url), "")
        player.start()
        if (autoPlay) player.play()
    }

    /** Lets the player and its surface go when the card leaves the list. */
    fun releasePlayerAndSurface() {
        onPlayStopped()
        releasePlayer()
        videoContainer.removeAllViews()
    }

    override fun releasePlayer() {
        super.releasePlayer()
        cancelUpdate()
        scope.cancel()
        scope = CoroutineScope(Dispatchers.Main.immediate)
    }

    fun onPlayStarted() {
        isPendingResume = false
        controlView.binding.pauseImage.visibility = View.GONE
        playStateCallback?.invoke(currentPlayer?.playSpeed ?: 1f)
        restartUpdate()
    }

    fun onPlayStopped() {
        cancelUpdate()
        isLongPress = false
    }

    /** Stops this card's playback for good (refresh, hidden host): the position is kept. */
    fun stopPlayback() {
        saveProgress()
        currentPlayer?.pause()
        onPlayStopped()
    }

    /** A pause the user sees: the pause sign shows. */
    fun pausePlayback() {
        currentPlayer?.pause()
        controlView.binding.pauseImage.visibility = View.VISIBLE
        cancelUpdate()
    }

    /** A sheet covers the card when playback starts: it waits paused. */
    fun pauseForSheet() {
        pausePlayback()
    }

    fun onPageResume() {
        restartUpdate()
    }

    private fun togglePlay() {
        val player = currentPlayer ?: return
        if (player.isPlaying) {
            pausePlayback()
        } else {
            player.play()
            onPlayStarted()
        }
        adapter?.onPlayPauseClicked()
    }

    private fun saveProgress() {
        val vo = shortVideoVO ?: return
        val position = currentPlayer?.currentPosition ?: 0L
        if (position > 0L) {
            likeCallback?.onSavePlayPosition(vo.oneId, vo.recommendEpisodeNumber ?: 1, position.toInt())
        }
    }

    fun showErrorView(show: Boolean) {
        controlView.binding.errorLayout.visibility = if (show) View.VISIBLE else View.GONE
    }
}
