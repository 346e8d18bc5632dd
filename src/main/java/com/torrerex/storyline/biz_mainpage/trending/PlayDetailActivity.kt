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
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.MediaTopBarBinding
import app.telranix.CampaignWidgetManager
import app.telranix.ActivityLifecycleObserver
import app.telranix.VideoDetailAdapter
import brimelin.BrimeLinManager
import app.telranix.RatingManager
import app.device.AppHelper
import app.download.bottomsheet.OfflineCachingManager
import app.res.Strings
import app.series.PlaySpeedManager
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.main.entity.EventComment
import com.torrerex.storyline.base_data.main.entity.EventFollowBrand
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import com.torrerex.storyline.biz_mainpage.download.viewmodel.OfflineCachingViewModel
import com.torrerex.storyline.biz_mainpage.pay.PayViewModel
import com.torrerex.storyline.biz_mainpage.trending.pip.EventPipClose
import com.torrerex.storyline.biz_mainpage.trending.pip.EventPipUpdatePosition
import com.torrerex.storyline.biz_mainpage.trending.pip.PipManager
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import com.torrerex.storyline.biz_mainpage.trending.view.DetailViewHolder
import com.torrerex.storyline.biz_mainpage.trending.view.PlaySettingLayout
import com.torrerex.storyline.biz_mainpage.trending.viewmodel.VideoDetailModel
import com.torrerex.storyline.biz_video.Player
import drama.detail.DramaDetailBottomSheetManager
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs
import res.R
import res.R.layout as LayoutRes

/**
 * 短剧播放页: one vertical page per episode of the drama that VideoDetailModel loads (its first
 * episodes, then the rest); each page is a play card of VideoDetailAdapter ([playerController]),
 * which plays its episode at the saved speed, draws its controls (seek bar, title and episodes
 * entry, collect, comments, share, bullet comments and their input, the error tip, the rating
 * card) and goes on to the next episode when one completes. Locked episodes (payStatus 2) show
 * the unlock backdrop and do not play. The screen adds the top bar, whose settings button opens
 * PlaySettingLayout over the page (speed, clarity, sleep timer, background play, download ...),
 * the drama sheet (DramaDetailBottomSheetManager) that the cards open, the campaign widget, and
 * hands the playing card's player to background play or the small window when it leaves.
 * Extras: media_one_id, playOrder, from_item_position, from_item_card, backpress, review_id,
 * trace_id, traceKv, showCommentDeletedToast, scene, source_detail.
 */
open class PlayDetailActivity : AppCompatActivity() {

    /**
     * Activity-scoped, so the cards and the static accessors below share these same instances.
     */
    val videoDetail: VideoDetailModel by viewModels()
    val payViewModel: PayViewModel by viewModels()

    /** Every episode on the pages, in play order. */
    val episodeList = mutableListOf<ShortVideoEpisodeVOEntity>()
    /** The play cards, one a page: each plays its episode on its own player. */
    var playerController: VideoDetailAdapter? = null
        private set
    /** The download sheet's model of each drama shown, by its oneId. */
    val episodeMap = mutableMapOf<String, OfflineCachingViewModel>()

    /** The card of the settled page. */
    private val playingCard: DetailViewHolder? get() = playerController?.currentHolder
    /** The episode whose card holds a player, or null before the first one plays and on a locked page. */
    val playingEpisode: ShortVideoEpisodeVOEntity? get() = playingCard?.takeIf { it.currentPlayer != null }?.currentEpisode
    /** The playing card's player, which the card may build anew (a retry, a clarity switch). */
    val playingPlayer: Player? get() = playingCard?.currentPlayer
    /** The playing card's bullet comments. */
    val danmakuViewModel: DanmakuViewModel? get() = playingCard?.danmakuViewModel
    /** The plot-rating card of a signed-in viewer on the rating episode, as the playing card's controller holds it. */
    val ratingManager: RatingManager? get() = playingCard?.controllerView?.ratingManager

    private lateinit var pages: RecyclerView
    private lateinit var topBar: MediaTopBarBinding
    private lateinit var settingLayout: PlaySettingLayout

    /** The playing page's video frame and its render while the episode plays in the small window. */
    private var pipFrame: FrameLayout? = null
    private var pipRender: View? = null

    /** The drama sheet: its episodes (a tap plays the chosen one) and its introduction with the collect toggle. */
    var episodeSheet: DramaDetailBottomSheetManager? = null
        private set

    private var loginPending = false
    private var userInteracted = false
    private var detailResult: VideoDetailResult? = null
    private var oneId = ""
    private var targetPlayOrder = 1
    /**
     * Set once the first episode is scrolled to; cleared after a login so the reload picks the
     * episode again.
     */
    private var started = false
    /** The speed the top bar shows. */
    private var shownSpeed = 0f

    /** What the cards hand the screen to keep: a collect, a collect taken back, the position a play error stopped at. */
    private val cardHost = object : ActivityLifecycleObserver {
        override fun onCollect(videoId: String?, episodeOneId: String, playOrder: Int, collectCount: Int) {
            // A null videoId is passed on as an empty string.
            lifecycleScope.launch { playbackRecordTask(videoId.orEmpty(), episodeOneId, playOrder, collectCount) }
        }

        override fun onUncollect(videoId: String?, episodeOneId: String) {
            lifecycleScope.launch { playerStateTask(videoId.orEmpty(), episodeOneId) }
        }

        override fun savePlayPosition(oneId: String, playOrder: Int, positionMs: Int) {
            lifecycleScope.launch { playbackProgressTask(oneId, playOrder, positionMs) }
        }
    }

    /**
     * Handed to PipService.start when the small window opens; subclasses may override it.
     */
    open fun isFinished(): Boolean = false

    /** Teenager mode keeps the play card's social entries out, so nothing opens them by itself. */
    fun isPlaybackRestricted(): Boolean = SettingUtils.Setting.isTeenagerMode()

    /** The drama to play after this one, as the card's next-drama hint shows it. */
    fun reloadRecommendations() = videoDetail.requestNextDramaVideoDetailList(oneId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        oneId = intent.getStringExtra("media_one_id").orEmpty()
        // A missing or non-positive playOrder becomes episode 1, e.g. 0 or -2 both give 1.
        targetPlayOrder = intent.getIntExtra("playOrder", 1).coerceAtLeast(1)
        videoDetail.traceId = intent.getStringExtra("trace_id")
        videoDetail.traceKv = intent.getStringExtra("traceKv")

        pages = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@PlayDetailActivity, RecyclerView.VERTICAL, false)
        }
        val root = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(pages)
        }
        // Inflated without attaching so the bar can be added below with TOP gravity over the
        // pages.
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
                // A new speed was chosen
                if (PlaySpeedManager.getSpeed() != shownSpeed) lifecycleScope.launch { speedClickTrack() }
                showSpeed(PlaySpeedManager.getSpeed())
            }
            // The danmaku switch turned off is reported
            setOnDanmakuSwitchListener { on -> if (!on) lifecycleScope.launch { bulletOffTrack() } }
            // The HDR switch: the playing picture's enhancement slides in or out
            setOnHdrListener { on -> lifecycleScope.launch(block = PlayerOffsetAnimation(this@PlayDetailActivity, on)) }
            // The sleep timer's time is up: playback stops
            setOnTimingCloseListener { playingPlayer?.pause() }
            setOnDownloadListener {
                visibility = View.GONE
                // The sheet takes two thirds of the screen height, e.g. 2400 px gives 1600;
                // nothing opens when there is no download model.
                offlineModel()?.let { OfflineCachingManager.show(this@PlayDetailActivity, resources.displayMetrics.heightPixels * 2 / 3, it) }
            }
        }
        root.addView(settingLayout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        setContentView(root)
        showSpeed(PlaySpeedManager.getSpeed())
        CampaignWidgetManager.start(this, true)
        // Paired with the unregister at the start of onDestroy.
        EventBus.getDefault().register(this)

        playerController = VideoDetailAdapter(
            data = episodeList, viewModel = videoDetail, payViewModel = payViewModel,
            fromPosition = intent.getIntExtra("from_item_position", 1), fromItemCard = intent.getStringExtra("from_item_card").orEmpty(),
            fromSource = "", targetOneId = oneId, scrollOnly = false, onCenterPress = { }, onSpeedPress = { speed, _ -> showSpeed(speed) },
            onVideoChanged = { _, to -> onPageSelected(to) },
        ).apply {
            setActivity(window)
            setProgressReporter(cardHost::savePlayPosition)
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
            // Until the loader returns, no detail is requested, so no page shows.
            targetPlayOrder = PlayNumberLoader(oneId)(this)
            loadEpisodes()
        }
    }

    private fun loadEpisodes() {
        // An empty oneId requests nothing, so the pages stay empty and no episode starts.
        if (oneId.isNotEmpty()) videoDetail.requestVideoDetailList(oneId)
    }

    /**
     * Each result holds the drama's episodes so far (its first ones, then all): new ones join the
     * pages in play order, and the chosen episode plays once it is among them (or the first one
     * once all have come and it is not).
     */
    private fun showEpisodes(result: VideoDetailResult) {
        detailResult = result
        // A null list counts as empty; episodes are ordered by playOrder whatever order they
        // arrive in.
        val list = result.list.orEmpty().sortedWith(compareBy { it.playOrder })
        // The old contents are copied before the list is cleared, since the diff compares them
        // with the new ones; the list is refilled in place because the adapter holds this same
        // list.
        val old = episodeList.toList()
        episodeList.clear()
        episodeList.addAll(list)
        // Not null here: the adapter is built before the observer is registered.
        DiffUtil.calculateDiff(EpisodeDiffCallback(old, this)).dispatchUpdatesTo(playerController!!)
        // One download model per drama; it lists the episodes that have come so far
        episodeMap.getOrPut(result.oneId) { OfflineCachingViewModel(result.oneId, result) }.apply {
            videoDetailResult = result
            videoList.clear()
            videoList.addAll(list)
        }
        // The sheet is built from the first result only; later results for this or another drama
        // do not rebuild it.
        if (episodeSheet == null) {
            episodeSheet = DramaDetailBottomSheetManager(this, true).apply {
                // The introduction's collect toggle collects the drama as the playing card's button does
                setCollectListener { playingCard?.let { card -> card.currentEpisode?.let { card.toggleCollect(it, false) } } }
                setupEpisodes(
                    result.title, result.shortPlayTag?.joinToString(" "), result.actorItems, null, result.actorItems,
                    videoDetail.videoDetailResult, result.totalEpisodeCount, intent.getStringExtra("from_item_card"),
                    result.oneId, result.vertPosterBgColor, tabIndex = 0,
                )
            }
        }
        playerController?.episodeSelectorManager = episodeSheet
        if (!started) {
            // Until the chosen episode arrives, index is -1 and playback waits, e.g. target 5 with
            // episodes 1 to 3 of 40 so far.
            val index = episodeList.indexOfFirst { it.playOrder == targetPlayOrder }
            // With every episode in and the target still absent, the first page plays. A drama of
            // zero episodes also sets started, and playEpisodeAt then does nothing.
            if (index >= 0 || episodeList.size >= result.totalEpisodeCount) {
                started = true
                playEpisodeAt(index.coerceAtLeast(0))
            }
        }
    }

    fun playEpisodeAt(position: Int) {
        // An out-of-range position is ignored.
        if (position !in episodeList.indices) return
        // Posted so the scroll runs after the pages have taken the diff just dispatched.
        pages.post { playerController?.scrollToPosition(position) }
    }

    /** The campaign follows the drama on the settled page (a locked page has it hidden); the eggs count its play time. */
    private fun onPageSelected(position: Int) {
        val episode = episodeList.getOrNull(position) ?: return
        CampaignWidgetManager.updateOneId(episode.oneId.orEmpty(), episode.payStatus != PAY_LOCKED)
        BrimeLinManager.start(this, episode.oneId.orEmpty())
        // The top bar's settings button shows for the episode
        lifecycleScope.launch(block = TrackPlaySettingExpose(this))
    }

    private fun showSpeed(speed: Float) {
        shownSpeed = speed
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
        episodeMap[playingCard?.currentEpisode?.oneId ?: oneId]?.apply { playingEpisode?.let { currentPlayOrder.intValue = it.playOrder } }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch(block = TrackDetailPage())
        playingPlayer?.play()
        // Back on screen, the episode is recorded again when it is left
        playerController?.setCurrentPlayer(null)
        CampaignWidgetManager.onResume(this)
        // Stays pending when the viewer comes back not logged in, so the next resume checks again.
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
                    // Keeps the episode on screen after the reload; on a locked page, where
                    // playingEpisode is null, the earlier target stays.
                    targetPlayOrder = playingEpisode?.playOrder ?: targetPlayOrder
                    // Lets showEpisodes scroll to that episode again once the reloaded list
                    // arrives.
                    started = false
                    loadEpisodes()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen for good is reported with the episode on the settled page
        if (isFinishing) playingCard?.currentEpisode?.let { lifecycleScope.launch(block = PlaybackExitTrack(it)) }
        // The episode left is recorded where it stopped, as a page change records it
        playingPlayer?.let { playerController?.onPlayComplete(it, abs(it.currentPosition - it.duration) < 100L) }
        // With background play or the small window on, the episode goes on playing once the screen leaves
        if (!SettingUtils.Setting.isPlaybackMode() && !isPipAllowed()) playingPlayer?.pause()
    }

    /** The small-window setting is on and the overlay permission granted. */
    private fun isPipAllowed() = SettingUtils.Setting.isPipMode() && Settings.canDrawOverlays(this)

    /** Leaving the app with the small window on: the playing episode's render goes on in PipService's window. */
    override fun onStop() {
        val player = playingPlayer
        // Only a playing episode is handed off, and not when the screen closes or is rebuilt for a
        // configuration change.
        if (!isFinishing && !isChangingConfigurations && isPipAllowed() && player?.isPlaying == true) {
            pipFrame = playingCard?.videoContainer
            // The frame's last child is taken as the render; pipFrame keeps where it must go back.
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
        // The floating window ends before its render is taken back.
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
        playingCard?.controllerView?.updateProgress(event.position)
    }

    /** A comment count changed in the comment panel: the drama's cached pages take it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentCount(event: EventComment) {
        lifecycleScope.launch(block = UpdateEpisodeCommentCounts(event))
    }

    /** A brand followed or unfollowed on a card: the cards of its dramas and the drama's cached pages take it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowBrand(event: EventFollowBrand) {
        playerController?.updateFollowState(event.cpId, event.follow)
        lifecycleScope.launch(block = FollowBrandUpdater(playingCard?.currentEpisode?.oneId ?: oneId, event))
    }

    private fun takeBackPipRender() {
        val render = pipRender ?: return
        val frame = pipFrame
        // Cleared first, so a second call (a start after a close) does nothing.
        pipRender = null
        pipFrame = null
        // A view has at most one parent, so it leaves the small window's container before
        // rejoining its frame; if the frame is gone the render is just detached.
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
        // Unregistered before the release calls, so no event reaches a screen being torn down.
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
        // Any orientation other than landscape, including unspecified, switches to landscape.
        requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    @Suppress("DEPRECATION")
    fun applyNavBarStyle(color: Int, isDarkNavBar: Boolean = true) {
        window.navigationBarColor = color
        // Light navigation-bar appearance is the inverse of isDarkNavBar.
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

        /** Set when the play screen's own episode sheet opens the next drama. */
        private var openedFromPlayScreen = false

        fun setActive(active: Boolean) {
            openedFromPlayScreen = active
        }

        private fun intentFor(context: Context): Intent {
            // Square screens get the pad variant of this screen.
            val target = if (AppHelper.isSquareScreen()) PlayDetailPadActivity::class.java else PlayDetailActivity::class.java
            return Intent(context, target).apply {
                // A non-Activity context needs a new task, or startActivity throws.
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
                // Brings an existing instance forward instead of creating one with no drama.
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
            // Left out when null, so onCreate looks up the last-watched episode instead.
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
            // trackKey goes in as trace_id and originIndex as from_item_position.
            startPlayDetail(context, videoId, originIndex, source = enterFrom, traceId = trackKey, traceKv = traceKv)
        }

        fun getVideoDetail(activity: PlayDetailActivity): VideoDetailModel = activity.videoDetail

        fun getPayViewModelFor(activity: PlayDetailActivity): PayViewModel = activity.payViewModel

        fun updateDetailResult(activity: PlayDetailActivity, result: VideoDetailResult) {
            activity.applyDetailResult(result)
        }

        /** Set before a login started from the play screen; onResume then reloads the drama for the account. */
        fun setLoginPending(activity: PlayDetailActivity, pending: Boolean) {
            // Only sets the flag; the reload waits for the next onResume.
            activity.loginPending = pending
        }
    }
}
