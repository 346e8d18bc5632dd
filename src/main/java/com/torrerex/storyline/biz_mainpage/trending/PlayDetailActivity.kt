package com.torrerex.storyline.biz_mainpage.trending

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.MediaTopBarBinding
import app.collect.CollectAndHistoryManager
import app.telranix.CampaignWidgetManager
import app.telranix.ActivityLifecycleObserver
import app.telranix.VideoDetailAdapter
import brimelin.BrimeLinManager
import app.telranix.RatingConfig
import app.telranix.RatingManager
import app.device.AppHelper
import app.download.bottomsheet.OfflineCachingManager
import app.res.Strings
import app.res.Style
import app.series.PlaySpeedManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import com.torrerex.storyline.biz_mainpage.download.viewmodel.OfflineCachingViewModel
import com.torrerex.storyline.biz_mainpage.pay.PayViewModel
import com.torrerex.storyline.biz_mainpage.trending.pip.EventPipClose
import com.torrerex.storyline.biz_mainpage.trending.pip.EventPipUpdatePosition
import com.torrerex.storyline.biz_mainpage.trending.pip.PipManager
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import com.torrerex.storyline.biz_mainpage.trending.seekbar.PlayerSeekBar
import com.torrerex.storyline.biz_mainpage.trending.view.ErrorLayout
import com.torrerex.storyline.biz_mainpage.trending.view.PlaySettingLayout
import com.torrerex.storyline.biz_mainpage.trending.view.ShareLayout
import com.torrerex.storyline.biz_mainpage.trending.viewmodel.VideoDetailModel
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import com.torrerex.storyline.biz_video.player.impl.media3.Media3ExoPlayerFactory
import comment.CommentDialogHelper
import danmaku.DanmakuInputManager
import danmaku.DanmakuPrefs
import danmaku.ui.InteractiveDanmakuOverlay
import drama.detail.DramaDetailBottomSheetManager
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import res.R
import res.R.layout as LayoutRes

/**
 * 短剧播放页: one vertical page per episode of the drama that VideoDetailModel loads (its first
 * episodes, then the rest); the shared player of
 * RecyclerViewPlayerHelper moves to the page that settles, plays it at the saved speed and goes on
 * to the next episode when one completes. Locked episodes (payStatus 2) show the unlock backdrop
 * and do not play. The top bar's settings button opens PlaySettingLayout over the page (speed,
 * clarity, sleep timer, background play, download ...); the episodes entry opens the drama sheet
 * (DramaDetailBottomSheetManager), and the right column holds collect, comments and share.
 * Extras: media_one_id, playOrder, from_item_position, from_item_card, backpress, review_id,
 * trace_id, traceKv, showCommentDeletedToast, scene, source_detail.
 */
open class PlayDetailActivity : AppCompatActivity() {

    val videoDetail: VideoDetailModel by viewModels()
    val payViewModel: PayViewModel by viewModels()

    /** Every episode on the pages, in play order. */
    val episodeList = mutableListOf<ShortVideoEpisodeVOEntity>()
    /** The play cards, one a page: each plays its episode on its own player. */
    var playerController: VideoDetailAdapter? = null
        private set
    /** The download sheet's model of each drama shown, by its oneId. */
    val episodeMap = mutableMapOf<String, OfflineCachingViewModel>()

    /** The episode whose page holds the player, or null before the first one plays. */
    var playingEpisode: ShortVideoEpisodeVOEntity? = null
        private set
    /** The playing card's player, which the card may build anew (a retry, a clarity switch). */
    val playingPlayer: Player? get() = playerController?.currentHolder?.currentPlayer

    private lateinit var pages: RecyclerView
    private lateinit var titleView: TextView
    private lateinit var topBar: MediaTopBarBinding
    private lateinit var settingLayout: PlaySettingLayout
    private lateinit var errorLayout: ErrorLayout
    private lateinit var seekBar: PlayerSeekBar
    private lateinit var commentButton: ImmersiveCommentButton
    private lateinit var collectButton: ImmersiveCollectButton
    private lateinit var shareButton: ImmersiveShareButton
    private lateinit var ratingView: ComposeView
    private lateinit var danmakuInputButton: ImageView

    /** The playing episode's bullet comments, and the position and play state that drive their lanes. */
    private val danmakuModelState = mutableStateOf<DanmakuViewModel?>(null)
    var danmakuViewModel: DanmakuViewModel?
        get() = danmakuModelState.value
        private set(value) { danmakuModelState.value = value }
    private val danmakuPosition = mutableLongStateOf(0L)
    private val danmakuPlaying = mutableStateOf(false)
    private var danmakuInterval = -1L

    /** Keeps the seek bar on the playing episode's position while no finger holds it; the bullets and the rating card follow it. */
    private val progressTask = object : Runnable {
        override fun run() {
            playingPlayer?.takeIf { it.duration > 0 && !seekBar.isTouchActive }?.let {
                seekBar.max = it.duration.toInt()
                seekBar.progress = it.currentPosition.toInt()
            }
            playingPlayer?.let { syncDanmaku(it) }
            playingPlayer?.takeIf { it.isPlaying }?.let { ratingManager?.onPositionChanged(playingEpisode?.playOrder ?: 0, it.currentPosition) }
            seekBar.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    /** The playing page's video frame and its render while the episode plays in the small window. */
    private var pipFrame: FrameLayout? = null
    private var pipRender: View? = null

    /** The drama sheet: its episodes (a tap plays the chosen one) and its introduction with the collect toggle. */
    var episodeSheet: DramaDetailBottomSheetManager? = null
        private set
    /** The plot-rating card of a signed-in viewer on the rating episode, as the controller holds it. */
    var ratingManager: RatingManager? = null
        private set
    private var isCollected = false

    private var loginPending = false
    private var userInteracted = false
    private var detailResult: VideoDetailResult? = null
    private var oneId = ""
    private var targetPlayOrder = 1
    private var started = false

    /** What the cards hand the screen to keep: a collect, a collect taken back, the position a play error stopped at. */
    private val cardHost = object : ActivityLifecycleObserver {
        override fun onCollect(videoId: String?, episodeOneId: String, playOrder: Int, collectCount: Int) {
            lifecycleScope.launch { playbackRecordTask(videoId.orEmpty(), episodeOneId, playOrder, collectCount) }
        }

        override fun onUncollect(videoId: String?, episodeOneId: String) {
            lifecycleScope.launch { playerStateTask(videoId.orEmpty(), episodeOneId) }
        }

        override fun savePlayPosition(oneId: String, playOrder: Int, positionMs: Int) {
            lifecycleScope.launch { playbackProgressTask(oneId, playOrder, positionMs) }
        }
    }

    open fun isFinished(): Boolean = false

    /** Teenager mode keeps the play card's social entries out, so nothing opens them by itself. */
    fun isPlaybackRestricted(): Boolean = SettingUtils.Setting.isTeenagerMode()

    /** The drama to play after this one, as the card's next-drama hint shows it. */
    fun reloadRecommendations() = videoDetail.requestNextDramaVideoDetailList(oneId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        oneId = intent.getStringExtra("media_one_id").orEmpty()
        targetPlayOrder = intent.getIntExtra("playOrder", 1).coerceAtLeast(1)
        videoDetail.traceId = intent.getStringExtra("trace_id")
        videoDetail.traceKv = intent.getStringExtra("traceKv")

        pages = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@PlayDetailActivity, RecyclerView.VERTICAL, false)
        }
        // The title opens the drama sheet on its introduction, as the holder's intro click does
        titleView = TextView(this).apply {
            setTextColor(Color.WHITE)
            setOnClickListener { markUserInteracted(true); episodeSheet?.showSheet(resources.displayMetrics.heightPixels / 2, 1, {}, {}) }
        }
        val episodesView = TextView(this).apply {
            setTextColor(Color.WHITE)
            text = getString(R.string.text_episode_list)
            setOnClickListener { showEpisodeList() }
        }
        seekBar = PlayerSeekBar(this).apply {
            // Light tracks, readable on the black page
            setLeftTrackColor(Color.WHITE)
            setRightTrackColor(Color.DKGRAY)
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
                override fun onStartTrackingTouch(seekBar: SeekBar) = markUserInteracted(true)
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    playingPlayer?.seekTo(seekBar.progress)
                    // The bullets of the new position load at once
                    danmakuViewModel?.loadDanmakuList(seekBar.progress.toLong(), true)
                }
            })
        }
        val row = LinearLayout(this).apply {
            addView(titleView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(episodesView)
        }
        // The playing episode's comment entry and the bullet comment input, right of the video as on the controller
        commentButton = ImmersiveCommentButton(this).apply { setOnClickListener { showCommentDialog() } }
        collectButton = ImmersiveCollectButton(this).apply { setOnClickListener { toggleCollect() } }
        shareButton = ImmersiveShareButton(this).apply { setOnClickListener { showShare() } }
        danmakuInputButton = ImageView(this).apply {
            setImageResource(R.drawable.ic_danmaku_opened)
            setOnClickListener { showDanmakuInput() }
        }
        val rightArea = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, 0, 24, 320)
            addView(danmakuInputButton)
            addView(collectButton)
            addView(commentButton)
            addView(shareButton)
        }
        showDanmakuEntry()
        // The bullets run over the video, below the bars; the overlay shows nothing with the switch off
        val danmakuView = ComposeView(this).apply {
            setContent {
                val vm = danmakuViewModel
                if (vm != null && DanmakuPrefs.isDanmakuEnabled) {
                    InteractiveDanmakuOverlay(
                        timeMs = danmakuPosition.longValue, isPaused = false,
                        speed = PlaySpeedManager.getSpeed(), isPlaying = danmakuPlaying.value,
                        allDanmaku = vm.showDanmakuList, viewModel = vm,
                        opacity = DanmakuPrefs.getOpacityState().value,
                        displayMode = DanmakuPrefs.getSpeedState().value,
                        lanes = DanmakuPrefs.getLinesState().value,
                        fontSizeLevel = DanmakuPrefs.getFontSizeState().value,
                        maxCount = 3, fontSize = 16f, episode = playingEpisode,
                    )
                }
            }
        }
        val bar = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 24, 32, 48)
            addView(seekBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(row)
        }
        errorLayout = ErrorLayout(this).apply {
            visibility = View.GONE
            binding.tvTip1.text = getString(Strings.text_play_error)
            binding.tvTip2.text = getString(Strings.text_play_error_desc)
            binding.btnRetry.text = getString(R.string.text_retry)
            binding.btnRetry.setOnClickListener {
                visibility = View.GONE
                playerController?.currentHolder?.refreshPlayer()
            }
        }
        ratingView = ComposeView(this)
        val root = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(pages)
            addView(danmakuView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply { topMargin = 300 })
            addView(rightArea, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
            addView(ratingView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START).apply { bottomMargin = 480 })
            addView(errorLayout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
        topBar = MediaTopBarBinding.bind(LayoutInflater.from(this).inflate(LayoutRes.media_top_bar, root, false))
        topBar.topSettingImage.setOnClickListener {
            showSettings()
            lifecycleScope.launch { playSettingClickTrack() }
        }
        root.addView(topBar.root, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        settingLayout = PlaySettingLayout(this).apply {
            visibility = View.GONE
            // Each choice in the panel ends with this call: the panel closes, the top bar shows the speed
            setOnSwitchListener {
                visibility = View.GONE
                val shown = topBar.speedText.text.toString()
                showSpeed(PlaySpeedManager.getSpeed())
                // A new speed was chosen
                if (topBar.speedText.text.toString() != shown) lifecycleScope.launch { speedClickTrack() }
            }
            // The danmaku switch: the bullets and their input entry follow it
            setOnDanmakuSwitchListener { on ->
                showDanmakuEntry()
                if (!on) lifecycleScope.launch { bulletOffTrack() }
            }
            // The HDR switch: the playing picture's enhancement slides in or out
            setOnHdrListener { on -> lifecycleScope.launch(block = PlayerOffsetAnimation(this@PlayDetailActivity, on)) }
            // The sleep timer's time is up: playback stops
            setOnTimingCloseListener { playingPlayer?.pause() }
            setOnDownloadListener {
                visibility = View.GONE
                offlineModel()?.let { OfflineCachingManager.show(this@PlayDetailActivity, resources.displayMetrics.heightPixels * 2 / 3, it) }
            }
        }
        root.addView(settingLayout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        setContentView(root)
        showSpeed(PlaySpeedManager.getSpeed())
        CampaignWidgetManager.start(this, true)
        EventBus.getDefault().register(this)

        playerController = VideoDetailAdapter(
            data = episodeList, viewModel = videoDetail, payViewModel = payViewModel,
            fromPosition = intent.getIntExtra("from_item_position", 1), fromItemCard = intent.getStringExtra("from_item_card").orEmpty(),
            fromSource = "", targetOneId = oneId, scrollOnly = false, onCenterPress = { }, onSpeedPress = { speed, _ -> showSpeed(speed) },
            onVideoChanged = { _, to -> onPlayerBound(to, playerController?.currentHolder?.currentPlayer) },
        ).apply {
            setActivity(window)
            setProgressReporter { id, order, positionMs -> lifecycleScope.launch { playbackProgressTask(id, order, positionMs) } }
            playbackHelper = cardHost
            setComment(intent.getStringExtra("review_id"), intent.getBooleanExtra("showCommentDeletedToast", false))
        }
        pages.adapter = playerController
        videoDetail.videoDetailResult.observe(this, FunctionObserver(::showEpisodes))
        // The drama recommended at the end joins the pages after this one's episodes
        lifecycleScope.launch { videoDetail.recommendDramaDetailResult.collect(VideoDetailCollector(this@PlayDetailActivity)) }
        videoDetail.error.observe(this) { CustomToastUtil.showTop(this, Strings.text_play_error_desc) }
        // Without a chosen episode the drama opens on the one last watched
        if (intent.hasExtra("playOrder")) loadEpisodes() else lifecycleScope.launch {
            targetPlayOrder = PlayNumberLoader(oneId)(this)
            loadEpisodes()
        }
    }

    private fun loadEpisodes() {
        if (oneId.isNotEmpty()) videoDetail.requestVideoDetailList(oneId)
    }

    /**
     * Each result holds the drama's episodes so far (its first ones, then all): new ones join the
     * pages in play order, and the chosen episode plays once it is among them (or the first one
     * once all have come and it is not).
     */
    private fun showEpisodes(result: VideoDetailResult) {
        detailResult = result
        val list = result.list.orEmpty().sortedWith(compareBy { it.playOrder })
        val old = episodeList.toList()
        episodeList.clear()
        episodeList.addAll(list)
        DiffUtil.calculateDiff(EpisodeDiffCallback(old, this)).dispatchUpdatesTo(playerController!!)
        // One download model per drama; it lists the episodes that have come so far
        episodeMap.getOrPut(result.oneId) { OfflineCachingViewModel(result.oneId, result) }.apply {
            videoDetailResult = result
            videoList.clear()
            videoList.addAll(list)
        }
        isCollected = CollectAndHistoryManager.getCollectInfo(result.oneId).first ?: result.isCollect
        collectButton.setCollected(isCollected)
        if (episodeSheet == null) {
            episodeSheet = DramaDetailBottomSheetManager(this, true).apply {
                setOnEpisodeSelectedListener(object : DramaDetailBottomSheetManager.OnEpisodeSelectedListener {
                    override fun onEpisodeSelected(position: Int) = playEpisodeAt(position)
                })
                setCollectListener { toggleCollect() }
                setupEpisodes(
                    result.title, result.shortPlayTag?.joinToString(" "), result.actorItems, null, result.actorItems,
                    videoDetail.videoDetailResult, result.totalEpisodeCount, intent.getStringExtra("from_item_card"),
                    result.oneId, result.vertPosterBgColor, tabIndex = 0,
                )
            }
        }
        playerController?.episodeSelectorManager = episodeSheet
        episodeSheet?.setExpandedState(isCollected)
        if (!started) {
            val index = episodeList.indexOfFirst { it.playOrder == targetPlayOrder }
            if (index >= 0 || episodeList.size >= result.totalEpisodeCount) {
                started = true
                playEpisodeAt(index.coerceAtLeast(0))
            }
        }
    }

    fun playEpisodeAt(position: Int) {
        if (position !in episodeList.indices) return
        errorLayout.visibility = View.GONE
        titleView.text = episodeList[position].title
        pages.post { playerController?.scrollToPosition(position) }
    }

    /** Moves to the episode after the one that completed; the last one stays on its page. */
    fun playNext() {
        val index = episodeList.indexOf(playingEpisode)
        if (index >= 0 && index + 1 < episodeList.size) {
            playEpisodeAt(index + 1)
        }
    }

    private fun onPlayerBound(position: Int, player: Player?) {
        playingEpisode = if (player == null) null else episodeList.getOrNull(position)
        playingEpisode?.let { titleView.text = it.title }
        bindDanmakuAndComments(playingEpisode)
        playingEpisode?.let { bindEpisodeActions(it, position) }
        // Started from a reply or like message: the chosen episode's panel opens once by itself at that comment
        if (playingEpisode?.playOrder == targetPlayOrder) intent.getStringExtra("review_id")?.let {
            intent.removeExtra("review_id")
            showCommentDialog(it)
        }
        // The campaign follows the drama on the page; a locked page has it hidden. The eggs count its play time
        episodeList.getOrNull(position)?.let {
            CampaignWidgetManager.updateOneId(it.oneId.orEmpty(), player != null)
            BrimeLinManager.start(this, it.oneId.orEmpty())
        }
        player ?: return
        // The top bar's settings button shows for the episode
        lifecycleScope.launch(block = TrackPlaySettingExpose(this))
        player.setPlayRatio(PlaySpeedManager.getSpeed())
        player.setOnCompletionListener(object : IMediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: IMediaPlayer) {
                playNext()
            }
        })
        // The campaign's countdown and the eggs' clock run while the episode plays, and hold while it buffers
        player.setOnInfoListener(object : IMediaPlayer.OnInfoListener {
            override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Any?): Boolean {
                when (what) {
                    Media3ExoPlayerFactory.Info.INFO_IS_PLAYING_CHANGED -> {
                        CampaignWidgetManager.setCampaignActive(extra as Boolean)
                        BrimeLinManager.setPlaying(extra)
                    }
                    Media3ExoPlayerFactory.Info.INFO_PLAYBACK_STATE_CHANGED -> when (extra as Int) {
                        2 -> { CampaignWidgetManager.setPlayerMuted(true); BrimeLinManager.updateVisibility(true) }
                        3 -> { CampaignWidgetManager.setPlayerMuted(false); BrimeLinManager.updateVisibility(false) }
                    }
                }
                return false
            }
        })
        player.setOnErrorListener(object : IMediaPlayer.OnErrorListener {
            override fun onError(mp: IMediaPlayer?, what: Int, extra: String): Boolean {
                errorLayout.visibility = View.VISIBLE
                return true
            }
        })
    }

    /** The playing episode's comment count on its entry, and its bullet comments from its start. */
    private fun bindDanmakuAndComments(episode: ShortVideoEpisodeVOEntity?) {
        episode?.let { commentButton.setCommentCount(it.commentCount) }
        if (episode?.episodeOneId == danmakuViewModel?.episodeOneId) return
        danmakuViewModel?.clearShowDanmakuList()
        danmakuViewModel?.onCleared()
        danmakuViewModel = episode?.let { DanmakuViewModel(it.oneId.orEmpty(), it.episodeOneId) }
        danmakuInterval = -1L
        danmakuPosition.longValue = 0L
        danmakuViewModel?.loadDanmakuList(0L)
    }

    /** Moves the bullets with the player, loading each interval 2 s before playback reaches it. */
    private fun syncDanmaku(player: Player) {
        val vm = danmakuViewModel ?: return
        val pos = player.currentPosition
        danmakuPosition.longValue = pos
        danmakuPlaying.value = player.isPlaying
        if (!DanmakuPrefs.getSwitchState().value || vm.DANMAKU_GAP <= 0) return
        val interval = (pos + 2000L) / vm.DANMAKU_GAP
        if (interval != danmakuInterval) {
            danmakuInterval = interval
            vm.loadDanmakuList(interval * vm.DANMAKU_GAP, false, false)
        }
    }

    /** The bullet input entry shows while bullets are on, as the controller shows it. */
    private fun showDanmakuEntry() {
        danmakuInputButton.visibility = if (DanmakuPrefs.getSwitchState().value && DanmakuPrefs.isDanmakuEnabled && !SettingUtils.Setting.isTeenagerMode()) View.VISIBLE else View.GONE
    }

    /** The playing episode's comment panel, as the play screen's holder opens it; [reviewId] anchors it. */
    private fun showCommentDialog(reviewId: String? = null) {
        val episode = playingEpisode ?: return
        markUserInteracted(true)
        CommentDialogHelper.getInstance(this).createCommentDialog(
            this,
            episode.oneId.orEmpty(),
            episode.episodeOneId,
            episode.commentCount,
            episode.toTrackParams(),
            episode.playOrder,
            intent.getStringExtra("from_item_card"),
            {},
            { position -> playingPlayer?.seekTo(position.toInt()); true },
            {},
            {},
            reviewId
        ).show()
    }

    /** The bullet input sheet at the playing position. */
    private fun showDanmakuInput() {
        val vm = danmakuViewModel ?: return
        val episode = playingEpisode ?: return
        val track = mutableMapOf<String, Any?>("item_chapter" to episode.playOrder).apply { putAll(episode.toTrackParams()) }
        val percent = if (seekBar.max > 0) seekBar.progress * 100 / seekBar.max else 0
        DanmakuInputManager.showInputSheet(this, vm, seekBar.progress.toLong(), percent, track) { markUserInteracted(true) }
    }

    private fun showSpeed(speed: Float) {
        topBar.speedText.text = getString(R.string.text_speed_value, speed.toString())
    }

    /** The settings panel for the playing episode: its speed, clarities and the download sheet's model. */
    private fun showSettings() {
        markUserInteracted(true)
        val episode = playingEpisode
        settingLayout.bindPlayer(playingPlayer, episode?.videoClarityList, true, false, episode?.playOrder)
        settingLayout.bindViewModel(videoDetail, offlineModel())
        settingLayout.visibility = View.VISIBLE
        lifecycleScope.launch(block = TrackPlaySettingExposure())
    }

    /** The playing drama's download model, on the playing episode. */
    private fun offlineModel(): OfflineCachingViewModel? =
        episodeMap[oneId]?.apply { playingEpisode?.let { currentPlayOrder.intValue = it.playOrder } }

    /** The drama sheet on its episodes tab; the playing one is marked, a tap plays the one chosen. */
    private fun showEpisodeList() {
        markUserInteracted(true)
        episodeSheet?.showSheet(resources.displayMetrics.heightPixels / 2, 0, {}, {})
    }

    /**
     * The playing episode's collect and share counts, its mark in the drama sheet, and for a
     * signed-in viewer the rating card, which the rating episode shows.
     */
    private fun bindEpisodeActions(episode: ShortVideoEpisodeVOEntity, position: Int) {
        collectButton.setCollectCount(episode.collectionCount)
        shareButton.setShareCount(episode.shareCount ?: 0)
        episodeSheet?.updateSelectedPosition(position)
        if (ratingManager == null && RatingConfig.isTargetEpisodeCount(episode.playOrder) && AccountManager.isLoginWithBlock()) {
            ratingManager = RatingManager(ratingView, false, {}, { score -> videoDetail.addAppraisal(score) })
        }
        ratingManager?.bindEpisode(episode, false)
    }

    /**
     * Collects the playing drama or takes it back, on the server and in the local store, as the
     * feed's card does; a collect needs a signed-in viewer.
     */
    private fun toggleCollect() {
        val episode = playingEpisode ?: return
        markUserInteracted(true)
        if (!AccountManager.isLoginWithBlock()) {
            loginPending = true
            lifecycleScope.launch { AccountManager.login(this@PlayDetailActivity) }
            return
        }
        isCollected = !isCollected
        episode.collectionCount = (episode.collectionCount + if (isCollected) 1 else -1).coerceAtLeast(0)
        collectButton.setCollected(isCollected, true)
        collectButton.setCollectCount(episode.collectionCount)
        episodeSheet?.setExpandedState(isCollected)
        val collected = isCollected
        lifecycleScope.launch {
            if (collected) {
                playbackRecordTask(episode.oneId.orEmpty(), episode.episodeOneId, episode.playOrder, episode.collectionCount)
            } else {
                playerStateTask(episode.oneId.orEmpty(), episode.episodeOneId)
            }
        }
        // The cards take the new state, then the collect is reported as they show it
        val index = episodeList.indexOf(episode)
        lifecycleScope.launch {
            RefreshEpisodeListDelayed(this@PlayDetailActivity)(this)
            if (index >= 0) CollectTrackAction(this@PlayDetailActivity, index)(this)
        }
        if (collected) {
            CustomToastUtil.showActionToast(this, Strings.like_successfully, Strings.view_collect, { CustomToastUtil.navigateToMineCollectTab(this) }, 0)
        } else {
            CustomToastUtil.showTop(this, Strings.has_cancelled_like, 0)
        }
    }

    /** The playing episode's share sheet: its channels, the link to copy, close. */
    private fun showShare() {
        val episode = playingEpisode ?: return
        markUserInteracted(true)
        val dialog = BottomSheetDialog(this, Style.BottomSheetDialog)
        val layout = ShareLayout(this)
        layout.setVertPos(episode.vertPoster)
        layout.initChannels(this)
        val params = linkedMapOf<String, Any?>("item_chapter" to episode.playOrder)
        params.putAll(episode.toTrackParams())
        layout.setShareData(
            params, episode.title, episode.shortPlayTag, episode.description, episode.h5ShareUrl,
            episode.vertPoster, episode.h5ShareText
        )
        layout.setOnClickClose { dialog.dismiss() }
        dialog.setContentView(layout)
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.behavior.skipCollapsed = true
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        playingPlayer?.play()
        seekBar.post(progressTask)
        CampaignWidgetManager.onResume(this)
        if (loginPending) {
            lifecycleScope.launch {
                if (AccountManager.isLogin()) {
                    // The drama is reloaded for the account, which may have unlocked episodes
                    loginPending = false
                    // A payment begun before the login goes on; the drama sheet takes the viewer's follows
                    detailResult?.let {
                        launch(block = LoginDetailFlow(this@PlayDetailActivity, it))
                        launch(block = LoadDetailFlow(this@PlayDetailActivity, it))
                    }
                    targetPlayOrder = playingEpisode?.playOrder ?: targetPlayOrder
                    started = false
                    loadEpisodes()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        seekBar.removeCallbacks(progressTask)
        // With background play or the small window on, the episode goes on playing once the screen leaves
        if (!SettingUtils.Setting.isPlaybackMode() && !isPipAllowed()) playingPlayer?.pause()
    }

    /** The small-window setting is on and the overlay permission granted. */
    private fun isPipAllowed() = SettingUtils.Setting.isPipMode() && Settings.canDrawOverlays(this)

    /** Leaving the app with the small window on: the playing episode's render goes on in PipService's window. */
    override fun onStop() {
        val player = playingPlayer
        if (!isFinishing && !isChangingConfigurations && isPipAllowed() && player?.isPlaying == true) {
            pipFrame = playerController?.currentHolder?.videoContainer
            pipRender = pipFrame?.let { it.getChildAt(it.childCount - 1) }
            PipManager.attachPlayer(player, pipRender)
            PipService.start(this, isFinished())
        }
        CampaignWidgetManager.onActivityStopped(this)
        super.onStop()
    }

    /** Back from the small window: its render returns to the episode's page. */
    override fun onStart() {
        super.onStart()
        CampaignWidgetManager.onActivityStarted(this)
        if (PipService.isRunning()) PipService.stop(this)
        takeBackPipRender()
    }

    /** The small window's close button: the floating play ends, the episode stops and its render returns to its page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPipClose(event: EventPipClose) {
        playingPlayer?.pause()
        takeBackPipRender()
    }

    /** The small window's open button: the screen comes back showing the position the floating play reached. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPipUpdatePosition(event: EventPipUpdatePosition) {
        seekBar.progress = event.position.toInt()
    }

    private fun takeBackPipRender() {
        val render = pipRender ?: return
        val frame = pipFrame
        pipRender = null
        pipFrame = null
        if (render.parent !== frame) {
            (render.parent as? ViewGroup)?.removeView(render)
            frame?.addView(render)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        CampaignWidgetManager.onWindowFocus(this, hasFocus)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        CampaignWidgetManager.release(this)
        BrimeLinManager.release(this)
        episodeSheet?.release()
        playerController?.release()
        super.onDestroy()
    }

    fun applyDetailResult(result: VideoDetailResult) {
        detailResult = result
    }

    fun markUserInteracted(interacted: Boolean) {
        userInteracted = interacted
    }

    fun switchOrientation() {
        requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    @Suppress("DEPRECATION")
    fun applyNavBarStyle(color: Int, isDarkNavBar: Boolean = true) {
        window.navigationBarColor = color
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars = !isDarkNavBar
    }

    @Suppress("DEPRECATION")
    fun updateSystemBarColor(color: Int) {
        window.statusBarColor = color
        window.navigationBarColor = color
    }

    companion object {
        /** Episode pay status of a locked episode. */
        const val PAY_LOCKED = 2
        private const val PROGRESS_INTERVAL_MS = 500L

        /** Set when the play screen's own episode sheet opens the next drama. */
        private var openedFromPlayScreen = false

        fun setActive(active: Boolean) {
            openedFromPlayScreen = active
        }

        private fun intentFor(context: Context): Intent {
            val target = if (AppHelper.isSquareScreen()) PlayDetailPadActivity::class.java else PlayDetailActivity::class.java
            return Intent(context, target).apply {
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        /** With no drama, brings the running play screen back to the front (leaving picture-in-picture). */
        fun start(
            context: Context,
            oneId: String = "",
            playOrder: Int = 1,
            screne: Int = 0,
            source: String? = null,
            sourceDetail: String? = null,
            traceJson: String? = null,
            backpress: String? = null,
        ) {
            val intent = intentFor(context)
            if (oneId.isEmpty()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            } else {
                intent.putExtra("media_one_id", oneId)
                intent.putExtra("playOrder", playOrder.coerceAtLeast(1))
                intent.putExtra("scene", screne)
                source?.let { intent.putExtra("from_item_card", it) }
                sourceDetail?.let { intent.putExtra("source_detail", it) }
                traceJson?.let { intent.putExtra("traceKv", it) }
                backpress?.let { intent.putExtra("backpress", it) }
            }
            context.startActivity(intent)
        }

        fun startActivity(context: Context, bundle: Bundle) {
            context.startActivity(intentFor(context).putExtras(bundle))
        }

        fun startPlayDetail(
            context: Context,
            oneId: String,
            position: Int = 1,
            playOrder: Int? = null,
            source: String? = null,
            traceId: String? = null,
            traceKv: String? = null,
            reviewId: String? = null,
            showCommentDeletedToast: Boolean? = null,
            scene: String? = null,
        ) {
            val intent = intentFor(context)
            intent.putExtra("media_one_id", oneId)
            intent.putExtra("from_item_position", position)
            reviewId?.let { intent.putExtra("review_id", it) }
            showCommentDeletedToast?.let { intent.putExtra("showCommentDeletedToast", it) }
            scene?.let { intent.putExtra("scene", it) }
            playOrder?.let { intent.putExtra("playOrder", it.coerceAtLeast(1)) }
            source?.let { intent.putExtra("from_item_card", it) }
            traceId?.let { intent.putExtra("trace_id", it) }
            traceKv?.let { intent.putExtra("traceKv", it) }
            context.startActivity(intent)
        }

        fun launch(
            context: Context,
            videoId: String,
            originIndex: Int,
            enterFrom: String? = null,
            trackKey: String? = null,
            traceKv: String? = null,
        ) {
            startPlayDetail(context, videoId, originIndex, source = enterFrom, traceId = trackKey, traceKv = traceKv)
        }

        fun getVideoDetail(activity: PlayDetailActivity): VideoDetailModel = activity.videoDetail

        fun getPayViewModelFor(activity: PlayDetailActivity): PayViewModel = activity.payViewModel

        fun updateDetailResult(activity: PlayDetailActivity, result: VideoDetailResult) {
            activity.applyDetailResult(result)
        }

        /** Set before a login started from the play screen; onResume then reloads the drama for the account. */
        fun setLoginPending(activity: PlayDetailActivity, pending: Boolean) {
            activity.loginPending = pending
        }
    }
}
