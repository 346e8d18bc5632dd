/*
 * Runs the controller layer drawn over one episode card on the play screen. It inflates its
 * layout, shows the episode's description, delayed hot comment, brand row, series label and AI
 * notice, and turns seek-bar drags into player positions. Episodes arrive through setEpisodeData,
 * which stores them in currentMedia; almost every other method reads that field and returns early
 * when it is null. The lateinit adapter must be assigned before any click, seek or setEpisodeData
 * call, since all of these read it. Tracking, hot-comment fetches, follow requests and
 * rating-manager setup run as coroutines on one main-thread scope owned by the view.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnLayout
import brand.api.BrandDramaApi
import app.device.AppHelper
import app.res.Color2
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.dependencies.utils.TimeConvertUtil
import com.torrerex.storyline.base_data.main.entity.BrandFollowReqData
import com.torrerex.storyline.base_data.main.entity.EventFollowBrand
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import com.torrerex.storyline.biz_mainpage.trending.seekbar.CustomPlayerSeekBar
import com.torrerex.storyline.biz_video.frame.FrameTask
import app.comment.CommentInputManager
import app.comment.CommentRepository
import comment.CommentDialogHelper
import app.common.res.ColorRes
import app.config.RemoteConfigManager
import danmaku.DanmakuPrefs
import danmaku.DanmakuInputManager
import app.binding.PlayControllerBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import login.LoginSource
import app.telranix.RatingConfig
import app.telranix.RatingManager
import com.torrerex.storyline.biz_mainpage.trending.IOnSeekListener
import app.telranix.VideoDetailAdapter
import app.res2.Dimens
import app.res.DrawableRes2
import res.R.layout as LayoutRes
import java.util.LinkedList

/**
 * 播放详情页 - 播放控制视图
 *
 * 包含播放控件和剧集信息
 */
class PlayDetailControllerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * MainScope dispatches on the main thread, so every coroutine launched here may touch views
     * directly.
     */
    private val scope = MainScope()
    /**
     * The Retrofit service is used only by followBrand.
     */
    private val apiService = RetrofitClient.retrofit.create(BrandDramaApi::class.java)

    /**
     * Lazy, so the repository is built only on the first hot-comment fetch.
     */
    private val commentRepository by lazy { CommentRepository() }

    /**
     * Assigned in the first init block from the inflated layout; every view in this class is
     * reached through it.
     */
    var binding: PlayControllerBinding
    /**
     * Must be set by the owner before any callback or setEpisodeData runs, since those read it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: VideoDetailAdapter

    /**
     * Stays null until initRatingManagerIfNeeded's coroutine builds it after a login check, so
     * every call on it goes through a safe call.
     */
    var ratingManager: RatingManager? = null
    /**
     * Set only as the last step of the initialization coroutine; while it is false,
     * initRatingManagerIfNeeded checks the episode again on each call.
     */
    private var ratingManagerInitialized = false

    // State
    private var danmakuSettingJob: Job? = null
    /**
     * A new fetch cancels this job first, so only the latest requested episode can write a result.
     */
    private var fetchHotCommentJob: Job? = null
    /**
     * The delayed hot-comment display; while it is active, showHotCommentAnimated returns without
     * rebinding, so the timer is not restarted.
     */
    private var hotCommentJob: Job? = null
    /**
     * The previous preview position in ms; the next position is compared with it to pick the
     * forward or back arrow.
     */
    private var lastProgress: Long = 0
    var mOnSeekListener: IOnSeekListener? = null
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; it stops updateProgress from
     * overwriting the drag and gates the frame-preview tasks.
     */
    private var seeking = false
    /**
     * Total length in ms, 0 until setDuration supplies a value; the setter also rewrites the
     * formatted text shown next to the seek preview.
     */
    private var mDuration: Long = 0
        set(value) {
            field = value
            mStrDuration = TimeConvertUtil.mills2String(value)
        }
    /**
     * The episode last bound by setEpisodeData or replaced by renewCurrentMedia.
     */
    private var currentMedia: ShortVideoEpisodeVOEntity? = null

    /** The episode shown, for the tracking lambdas. */
    val currentEpisode: ShortVideoEpisodeVOEntity?
        get() = currentMedia
    /**
     * Entering clear mode hides the AI notice, the rating card and both guides, then returns
     * early. Leaving it replays the rating card and re-applies the stored aigc value through
     * setAigc, so the notice comes back only if the episode declared it.
     */
    var isClearMode = false
        set(value) {
            field = value
            if (value) {
                binding.aiGeneratedContent.visibility = GONE
                ratingManager?.enterClearMode()
                updateCollectGuide(false)
                dismissBrandGuide()
                return
            }
            ratingManager?.replayCurrentEpisode()
            setAigc(mAigc)
        }
    /**
     * The last value passed to setAigc, kept so leaving clear mode or ending a drag can restore
     * the notice.
     */
    private var mAigc = 0

    /**
     * Builds an 18dp row with an 18dp icon, a 2dp gap and the notice text. The text size is 12dp
     * converted to sp through the current density, so the drawn size stays at 12dp whatever the
     * user's font scale.
     */
    @Composable
    private fun AiGeneratedContentLabel() {
        val density = LocalDensity.current
        Row(
            modifier = Modifier
                .height(18.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painterResource(res.R.drawable.ic_ai_generated),
                contentDescription = "AI Generated",
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(2.dp))
            Text(
                text = "作者声明：内容由AI生成",
                color = colorResource(Color2.color_0x66FFFFFF),
                fontSize = with(density) { 12.dp.toSp() },
                fontWeight = FontWeight(330),
            )

        }
    }

    /**
     * Installs the composable in the aiGeneratedContent host view; called once, from init.
     */
    private fun initAiGeneratedContent() {
        binding.aiGeneratedContent.setContent {
            AiGeneratedContentLabel()
        }
    }

    /**
     * Only the value 1 shows the notice. In clear mode it returns after hiding the notice, so the
     * description keeps whatever anchor it had last.
     */
    fun setAigc(aigc: Int) {
        mAigc = aigc

        if (isClearMode) {
            binding.aiGeneratedContent.visibility = GONE
            return
        }
        binding.aiGeneratedContent.visibility =
            if (aigc == 1) VISIBLE else GONE
        // AI 声明显示时，简介锚定到 AI 声明上方，间距改为 4dp
        val describeView = binding.layoutDescribe
        // With the notice shown, the description's bottom is tied to the notice's top with a 4dp
        // margin. Otherwise it is tied to the episode-info row with 12dp, which keeps the
        // description above whichever view sits under it.
        val seriesLabelParams = describeView.layoutParams as ConstraintLayout.LayoutParams
        seriesLabelParams.bottomToTop = if (aigc == 1) binding.aiGeneratedContent.id else binding.layoutEpisodeInfo.id
        seriesLabelParams.bottomMargin =
            if (aigc == 1) resources.getDimensionPixelSize(Dimens.dp_4) else resources.getDimensionPixelSize(
                Dimens.dp_12
            )
        // Reassigning layoutParams requests a new layout, so the changed constraint takes effect.
        describeView.layoutParams = seriesLabelParams
    }

    /**
     * Inflating with this as the root attaches the layout to this view and returns this view,
     * which binding then wraps. Init blocks and property initializers run in declaration order, so
     * binding exists before the second init block.
     */
    init {
        val view = inflate(getContext(), LayoutRes.play_detail_controller, this) as ViewGroup
        binding = PlayControllerBinding.bind(view)
        // 根据开关和人群显示弹幕入口
        updateDanmakuInputVisibility()

        // 初始化AI 声明文本
        initAiGeneratedContent()

        val rightArea = binding.layoutRightArea
        // Density is pixels per dp; at density 3 the bottom margin becomes 27px and the side
        // padding 24px.
        val dp1 = rightArea.context.resources.displayMetrics.density
        if (RemoteConfigManager.isImprovedSeekBarScheme()) {
            val lp = rightArea.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = (9 * dp1).toInt()
            rightArea.layoutParams = lp
        }

        if (RemoteConfigManager.isSeekBarPaddingEnabled()) {
            val padding = (dp1 * 8).toInt()
            rightArea.setPadding(padding, 0, padding, 0)
        }
    }

    /** The bullet-comment input shows while the bullet switch is on, outside teenager mode. */
    private fun updateDanmakuInputVisibility() {
        // Re-evaluated at setup and whenever a drag ends, so a changed switch or teenager mode
        // applies from the next drag onward.
        binding.btnDanmakuInput.visibility = if (DanmakuPrefs.getSwitchState().value && DanmakuPrefs.isDanmakuEnabled &&
            !SettingUtils.Setting.isTeenagerMode()
        ) VISIBLE else GONE
    }

    /**
     * Frame previews queued during a drag. This class starts a task only when the add leaves
     * exactly one in the queue, and it empties the queue when the drag ends.
     */
    internal val frameTasks = LinkedList<FrameTask>()
    /**
     * Cached text of the total length, rewritten by mDuration's setter.
     */
    private var mStrDuration: String = ""

    /**
     * Runs after frameTasks and mStrDuration are initialized and after the first init block, so
     * binding and the queue are ready when the listeners are wired.
     */
    init {
        setupDescriptionCallbacks()
    }

    /**
     * 打开弹幕输入面板
     */
    private fun showDanmakuInput(view: PlayDetailControllerView) {
        // Both ids are needed to post a bullet comment; if either is missing it logs and opens
        // nothing.
        val currentOneId = view.currentMedia?.oneId
        val episodeOneId = view.currentMedia?.episodeOneId
        if (currentOneId == null || episodeOneId == null) {
            Log.e("ControllerView", "oneId is null, cannot show danmaku input")
            return
        }
        // The chapter number goes in first, then the episode's track params; a param with the same
        // key replaces it.
        var theParams = mutableMapOf<String, Any?>("item_chapter" to view.currentMedia?.playOrder)
        view.currentMedia?.toTrackParams()?.let { theParams.putAll(it) }
        val data = view.binding.seekbar
        // The sheet gets both the percentage and the time. With progress 250 of max 1000 and a
        // 60000 ms duration, percent is 25 and the time is 15000 ms.
        val percent = (data.progress * 1f / data.max * 100).toInt()
        val feCurrentHolder = view.adapter.currentHolder
        val feBVM = feCurrentHolder?.danmakuViewModel
        // The sheet opens only when the current holder has a danmaku view model; the tracking
        // coroutine below launches either way.
        feBVM?.let {
            DanmakuInputManager.showInputSheet(
                view.context,
                it,
                (data.progress * 1f / data.max * view.mDuration).toLong(),
                percent,
                theParams
            ) {
                // When the sheet calls back, the activity marks the user as active and the
                // holder's flag is set for this view.
                view.enterFullScreen()
                feCurrentHolder?.enableActivityFlag(view)
            }
        }
        view.scope.launch(block = DanmakuInputTrackLambda(view, percent, theParams))
    }

    private fun enterFullScreen() {
        // The context must be a PlayDetailActivity; any other non-null context type makes this
        // cast throw.
        val activity = context as PlayDetailActivity?
        activity?.markUserInteracted(true)
    }

    /**
     * reqbody is the tapped hot comment's review id, and isDesc marks the path from the
     * description's comment link. pos is passed through to the dialog.
     */
    private fun requestHotComment(
        reqbody: String? = null,
        currentReqId: String?,
        isDesc: Boolean = false,
        pos: String? = null
    ) {
        // With no episode or no oneId nothing opens. The request id falls back to the episode's
        // id.
        val media = currentMedia ?: return
        // 使用传入的当前请求ID，如果为空则使用剧集ID
        val requestId = currentReqId ?: media.episodeOneId
        val oneId = media.oneId ?: return
        val content: String = media.hotComment?.documents ?: ""
        // Hot-comment click tracking runs only off the description path; that path sends its own
        // event in onDescriptionToCommentClick.
        if (!isDesc) {
            fetchHotCommentContent(content, media.playOrder)
        }

        AppHelper.runWithKeyGuard("PlayDetailControllerView-hotComment") {
            showCommentDialog(media, oneId, requestId, reqbody, pos, isDesc)
        }
    }

    /**
     * 显示评论弹窗
     */
    private fun showCommentDialog(
        media: ShortVideoEpisodeVOEntity, oneId: String, requestId: String?, reqbody: String?,
        pos: String?, isDesc: Boolean
    ) {

        // The player's URI string keys the comment input to this video; it is empty when there is
        // no player.
        val videoHashcode = adapter.currentHolder?.currentPlayer?.uri?.toString() ?: ""
        CommentInputManager.setEpisode(videoHashcode, media.title)

        // The rating manager is resumed before the dialog opens, and the close callback below
        // hides it again.
        onRatingResume()

        // Insertion order is kept, traceKv first. Entries with null values are dropped before the
        // map is handed to the dialog.
        val traceParams: MutableMap<String, Any?> = LinkedHashMap()
        traceParams["traceKv"] = adapter.viewModel.traceKv
        traceParams.putAll(media.toTrackParams())

        // The play screen's comment panel, opened at the tapped hot comment (reqbody is its
        // review id).
        CommentDialogHelper.getInstance(context).createCommentDialog(
            context,
            oneId,
            requestId ?: media.episodeOneId,
            media.commentCount,
            traceParams.filterValues { it != null }.mapValues { it.value!! },
            media.playOrder,
            null,
            { },
            { timeMillis: Long ->
                val videoDuration = adapter.currentHolder?.currentPlayer?.duration ?: 0L
                // Accepts a time only within a known duration. With a 90000 ms video, a 95000 ms
                // tap returns false and the player stays put. An unknown duration of 0 rejects
                // every time.
                if (videoDuration > 0 && timeMillis <= videoDuration) {
                    adapter.currentHolder?.currentPlayer?.seekTo(timeMillis.toInt())
                    true
                } else {
                    false
                }
            },
            {
                // 评论弹窗关闭后的回调
                adapter.currentHolder?.resume()
                // On close, playback resumes, the rating layout is hidden, the manager hides
                // silently, and the nav bar goes back to black.
                hideRatingOverlay()
                onRatingDismissed()
                (context as? PlayDetailActivity)?.applyNavBarStyle(
                    context.getColor(Color2.color_0xFF000000)
                )
            },
            { },
            reqbody,
        ).show()

        // 面板打开后按配置切换导航栏颜色
        val isDark = RemoteConfigManager.isDarkCommentPanel()
        (context as? PlayDetailActivity)?.applyNavBarStyle(
            context.getColor(if (isDark) Color2.color_0xFF1A1A1A else Color2.color_0xFFFFFFFF),
            !isDark
        )
    }

    /**
     * 显示剧集面板
     */
    fun showSeriesPanel() {
        // Either id may be null; both are passed as they are.
        val seriesListManager = adapter.getOrCreateCoverLoader(context)
        val seriesDramaId = adapter.viewModel.currentDramaInfo?.seriesDramaId
        val currentOneId = adapter.viewModel.currentDramaInfo?.oneId
        // The sheet opens a chosen drama itself; its shown, dismissed and offline callbacks are
        // where this card resumes, pauses and reloads.
        seriesListManager.showSheetFor(
            seriesDramaId = seriesDramaId,
            oneId = currentOneId,
            onDismiss = {
                if (adapter.currentHolder?.currentPlayer?.isPlaying != true) {
                    // On dismiss, the pause icon is hidden if the player is not playing or is
                    // absent.
                    hidePauseButton()
                }
            },
            onShown = {
                adapter.currentHolder?.resume()
                if (adapter.currentHolder?.currentPlayer?.isPlaying != true) {
                    // On show, playback is resumed first; the pause icon appears only if the
                    // player still is not playing.
                    showPauseButton()
                }
            },
            onSeriesOffline = {
                val oneId = adapter.viewModel.currentDramaInfo?.oneId ?: currentMedia?.oneId
                if (oneId != null) {
                    // Reloads by the drama's oneId, falling back to the episode's; with neither,
                    // nothing reloads.
                    adapter.reloadDrama(oneId)
                }
            }
        )
    }

    /**
     * Any touch-down over the controller first dismisses a visible brand guide. The event is then
     * dispatched as usual, so the touch still reaches the children.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            if (binding.brandFollowGuideView.visibility == VISIBLE) {
                dismissBrandGuide()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * "Showing" here means only that the rating layout is visible.
     */
    fun isControllerShowing(): Boolean = binding.ratingLayout.visibility == VISIBLE

    /**
     * Checks, in order: clear mode, teenager mode, the once-only flag, an already followed brand,
     * a missing cpId, and a guide that is already up. Any failing check returns without showing.
     */
    fun showBrandFollowGuide() {
        if (isClearMode) return
        if (SettingUtils.Setting.isTeenagerMode()) return

        if (RatingConfig.isBrandFollowGuideShown) return

        val media = currentMedia ?: return
        if (media.followed == true) return // 已关注,不展示

        val cpId = media.cpId
        // A cpId of zero or below counts as having no brand.
        if (cpId == null || cpId <= 0) return // 无 CP 信息,不展示


        val guideView = binding.brandFollowGuideView
        if (guideView.visibility == VISIBLE) return // 已显示,不重复

        // 标记已展示
        RatingConfig.markBrandFollowGuideShown()

        binding.brandFollowGuideView.show()

        scope.launch(block = BrandGuideExposeTrackLambda())
    }

    private fun updateFrameAtBridge(position: Long) {
        // Each queued FrameTask calls this with its preview position.
        scope.launch(block = UpdateFrameLambda(this, position))
    }

    /**
     * 先显示简介，延迟后再显示热评
     */
    fun showHotCommentAnimated() {
        // An active job, including one still in its delay, blocks this call entirely. The
        // description is shown first without a hot comment, falling back to the title when it is
        // null or empty.
        val media = currentMedia ?: return

        // 如果有正在进行的热评协程（包括延迟阶段），不要打断
        if (hotCommentJob != null && hotCommentJob!!.isActive) {
            return
        }

        val description = media.description
        val text = if (description.isNullOrEmpty()) media.title else description
        // Both flags are captured now and applied after the delay, even if the card or PiP state
        // has changed by then.
        val isCurrent = adapter.currentHolder?.controllerView == this
        val isFloating = PipService.isRunning()

        // 先显示简介
        binding.layoutDescribe.setHotCommentEpisodeId(media.episodeOneId)
        binding.layoutDescribe.bind(
            text,
            null,
            episode = media.playOrder,
            trackHotComment = false,
            index = media.playOrder
        )

        // Without a hot comment the description stays alone and no job starts.
        if (media.hotComment == null) return

        // 延迟后再显示热评
        hotCommentJob = scope.launch {
            // The remote value is in seconds; 3 gives a 3000 ms delay.
            delay(RemoteConfigManager.hotCommentDisplayTiming * 1000L)

            // currentMedia is read again after the delay, so an episode bound during the wait is
            // the one shown. Its hot comment and exposure tracking apply only when the card was
            // current and no PiP window was running.
            val currentCard = currentMedia ?: return@launch
            binding.layoutDescribe.setHotCommentEpisodeId(currentCard.episodeOneId)
            val rawDescription = currentCard.description
            val rawComment = if (rawDescription.isNullOrEmpty()) currentCard.title else rawDescription
            binding.layoutDescribe.bind(
                rawComment,
                if (isCurrent && !isFloating) currentCard.hotComment else null,
                episode = currentCard.playOrder,
                trackHotComment = isCurrent && !isFloating,
                index = currentCard.playOrder
            )
        }
    }

    /**
     * 仅显示视频描述
     */
    fun showHotCommentDescription() {
        // 取消任何正在进行的协程
        hotCommentJob?.cancel()
        // Cancelling and clearing the field lets the next showHotCommentAnimated start a new job.
        hotCommentJob = null

        val media = currentMedia ?: return

        val description = media.description
        val text = if (description.isNullOrEmpty()) {
            media.title
        } else {
            description
        }
        binding.layoutDescribe.setHotCommentEpisodeId(media.episodeOneId)
        binding.layoutDescribe.bind(
            text,
            null,
            episode = media.playOrder,
            trackHotComment = false,
            index = media.playOrder
        )
    }

    /**
     * 显示或更新收藏引导
     * 业务判断逻辑在此方法中完成，调用方只需根据播放状态传入 shouldShow
     */
    fun updateCollectGuide(feShouldShow: Boolean) {
        // In teenager mode or landscape nothing changes, so an open guide is not hidden either.
        if (SettingUtils.Setting.isTeenagerMode() ||
            context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            return
        }

        val feGuide = binding.layoutCollectGuide
        val feCoinArea = binding.btnCollect

        val oneId = currentMedia?.oneId
        val seriesOrder = currentMedia?.playOrder
        // Shows only if the caller asks, the episode has both a oneId and a playOrder, the guide
        // was not shown recently, and the right-hand area is visible.
        val finalShouldShow = feShouldShow && oneId != null && seriesOrder != null &&
                !RatingConfig.isCollectGuideRecentlyShown() &&
                binding.layoutRightArea.visibility == VISIBLE

        if (RemoteConfigManager.isImprovedSeekBarScheme()) {
            val dp1 = context.resources.displayMetrics.density
            val lp = feGuide.layoutParams
            // 142 by 44 dp; at density 2 that is 284 by 88 px.
            lp.width = (142 * dp1).toInt()
            lp.height = (dp1 * 44).toInt()
            feGuide.layoutParams = lp
        }

        // 定位到收藏按钮的位置，布局完成后再读取 top
        feCoinArea.doOnLayout {
            feGuide.translationY = it.top * 1.0f
        }

        // The start and stop callbacks are attached only on a show. The guide counts as shown as
        // soon as it is requested.
        if (finalShouldShow) {
            feGuide.onShown = {
                feCoinArea.startCollectAnimation()
            }
            feGuide.onHidden = {
                feCoinArea.stopGuideAnimation()
            }
            // 引导视为已展示
            RatingConfig.markCollectGuideShown()
        } else {
            feCoinArea.stopGuideAnimation()
        }
        feGuide.show(finalShouldShow)
    }

    /**
     * 拖动结束后恢复其他视图
     */
    fun showOtherViewsForSeek(clearMode: Boolean) {
        // The parameter is separate from isClearMode, but the AI notice still reads the property
        // and mAigc. The pay strip follows the current holder's showPayTip. In clear mode only the
        // seek bar is hidden. The seek-preview layout is hidden in both cases.
        Log.d("ControllerView", "showOtherViewForSeek: isClearMode:$clearMode")
        if (!clearMode) {
            binding.layoutRightArea.setVisibility(VISIBLE)
            binding.layoutDescribe.setVisibility(VISIBLE)
            binding.aiGeneratedContent.visibility = if (isClearMode || mAigc != 1) GONE else VISIBLE
            binding.linearTitle.visibility = VISIBLE
            updateSeriesLabel()
            binding.payTips.rootView.setVisibility(
                if (adapter.currentHolder?.currentEpisode?.showPayTip == true) View.VISIBLE else View.GONE
            )
            updateDanmakuInputVisibility()
            binding.seekbar.setVisibility(VISIBLE)
        } else {
            binding.seekbar.setVisibility(GONE)
        }
        binding.layoutSeek.visibility = View.GONE
    }

    /**
     * 显示暂停按钮
     */
    fun showPauseButton() {
        Log.d("ControllerView", "showPauseBtn: ")
        binding.ivPause.visibility = VISIBLE
    }

    /**
     * 隐藏暂停按钮
     */
    fun hidePauseButton() {
        Log.d("ControllerView", "hidePauseBtn: ")
        binding.ivPause.visibility = GONE
    }

    /**
     * 根据播放位置更新 SeekBar 进度
     * @param positionMs 以毫秒为单位的进度
     */
    fun updateProgressFromPosition(positionMs: Long) {
        // Long arithmetic keeps the product from overflowing. With max 1000 and a 120000 ms
        // duration, position 30000 gives progress 250. An unknown duration or a negative position
        // leaves the bar unchanged.
        if (mDuration > 0 && positionMs >= 0) {
            val progress = (positionMs * binding.seekbar.max / mDuration).toInt()
            binding.seekbar.progress = progress
        }
    }

    /**
     * 隐藏付费提示区域
     */
    fun hideSeekPreview() {
        // Despite the name, this hides the pay strip and the mask.
        binding.payTips.rootView.setVisibility(GONE)
        binding.mask.setVisibility(GONE)
    }

    /**
     * 重置进度条为初始位置
     */
    fun resetSeekBar() {
        Log.d("ControllerView", "resetSeekBar: ")
        binding.seekbar.setProgress(0)
    }

    /**
     * 拖动中隐藏其他视图
     */
    fun hideOtherViewsForSeek() {
        // Hides the portrait overlays, fills the preview from the bar's current value, shows the
        // preview, and tells the rating manager a seek began. The collect guide is hidden through
        // updateCollectGuide.
        Log.d("ControllerView", "hideOtherViewForSeek: ")
        binding.layoutRightArea.visibility = GONE
        binding.layoutDescribe.visibility = GONE
        binding.aiGeneratedContent.visibility = GONE
        binding.linearTitle.visibility = GONE
        binding.payTips.rootView.visibility = GONE
        binding.btnDanmakuInput.visibility = GONE
        updateSeekPreview(binding.seekbar)
        binding.layoutSeek.visibility = VISIBLE
        binding.seekbar.visibility = VISIBLE
        ratingManager?.onSeekStarted()
        updateCollectGuide(false)
    }

    fun updateSeekPreview(fromUser: SeekBar) {
        // Progress 500 of 1000 with a 600000 ms duration gives 300000 ms. Only durations under one
        // hour and positions in [0, 3600000) are previewed; otherwise nothing updates,
        // lastProgress included.
        val progress: Long = (fromUser.progress * 1f / fromUser.max * mDuration).toLong()
        if (progress in 0..<3600000 && mDuration > 0 && mDuration < 3600000) {
            // Arrows and frame tasks change only during a drag. An unchanged position leaves the
            // arrows as they are.
            if (seeking) {
                if (progress > lastProgress) {
                    binding.ivForwardSeek.setVisibility(VISIBLE)
                    binding.ivBackSeek.visibility = GONE
                } else if (progress < lastProgress) {
                    binding.ivForwardSeek.setVisibility(GONE)
                    binding.ivBackSeek.visibility = VISIBLE
                }
                frameTasks.add(FrameTask {
                    updateFrameAtBridge(progress)
                })
                // A task starts here only when the queue was empty before the add; later ones are
                // only queued.
                if (frameTasks.size == 1) {
                    frameTasks.first().run()
                }
            }
            // Updated outside drags too, so the first move of a drag compares against the latest
            // position.
            lastProgress = progress
            val timeText = TimeConvertUtil.mills2String(progress)
            binding.tvSeekProgress.setText(timeText)
            binding.tvDuration.setText(mStrDuration)
        }
    }


    /**
     * 设置视频总时长
     */
    fun setDuration(newDuration: Long?) {
        // Null is ignored. A positive duration enables the bar, which setupDescriptionCallbacks
        // left disabled; zero or below leaves its state as it is.
        if (newDuration != null) {
            mDuration = newDuration
            if (mDuration > 0) {
                binding.seekbar.isEnabled = true
            }
        }
    }

    /**
     * 统一 SeekBar 样式与动画配置
     */
    fun styleSeekBar(sb: CustomPlayerSeekBar) {
        val res = sb.context.resources
        // The left track is a flat gradient of one color; while touched it uses a brighter color
        // over the dimmer right track.
        val feCCC_FFFFFF = res.getColor(ColorRes.c_white_70)
        val feBg = res.getColor(ColorRes.c_white_20)
        val feBgRight = res.getColor(ColorRes.c_white_50)
        sb.setLeftTrackGradient(feCCC_FFFFFF, feCCC_FFFFFF)
        sb.setTouchLeftTrackColor(feBgRight)
        sb.setRightTrackColor(feBg)

        // 轨道高度
        val feTrackHeightCollapsed =
            res.getDimensionPixelSize(Dimens.dp_2)
        val feTrackHeightExpanded = res.getDimensionPixelSize(Dimens.dp_6)
        // The track is 2dp thick at rest and 6dp while touched.
        sb.setTrackRadii(feTrackHeightCollapsed, feTrackHeightExpanded)


        // 拇指尺寸与动画
        val feDefaultThumbSize = res.getDimensionPixelSize(Dimens.seekbar_default_height)
        val feExpandedThumbSize = res.getDimensionPixelSize(Dimens.dp_18)
        // The thumb grows from the default seek-bar height to 18dp over 150 ms, and its drawable
        // swaps with the same timing.
        sb.setSizes(feDefaultThumbSize, feExpandedThumbSize, 150L)

        // 正常/触摸两种拇指样式
        sb.setThumbsAnimated(
            res.getDrawable(DrawableRes2.immersive_seekbar_point1),
            res.getDrawable(DrawableRes2.immersive_seekbar_point2),
            150L,
        )
    }


    /**
     * The label appears only when the remote flag is on, a series id exists, and the episode is
     * the first one (playOrder 1). Exposure is then reported if the label became visible.
     */
    fun updateSeriesLabel() {
        val feMedia = currentMedia
        // 当前视频属于当前短剧时优先用短剧的信息
        val feDramaInfo = adapter.viewModel.currentDramaInfo
        // The drama's series id is preferred when the view model's drama has the same oneId as the
        // episode. Two null oneIds also compare equal, so a null episode reads the drama's id and
        // then falls to null.
        val seriesDramaId: String? = if (feDramaInfo?.oneId == feMedia?.oneId) {
            feDramaInfo?.seriesDramaId ?: feMedia?.seriesDramaId
        } else if (feMedia != null) {
            feMedia.seriesDramaId
        } else null
        val isFirstEpisode = feMedia != null && feMedia.playOrder == 1
        binding.seriesImg.visibility =
            if (RemoteConfigManager.showSeriesDrama && !seriesDramaId.isNullOrEmpty() && isFirstEpisode) {
                VISIBLE
            } else GONE
        reportSeriesImgExposure()
    }

    /**
     * 集数label曝光埋点（每部剧仅上报一次）
     * 仅在集数label实际可见时才上报
     */
    fun reportSeriesImgExposure() {
        // Reports only while the label is visible. The flag lives on the episode object, so it
        // follows that instance.
        if (binding.seriesImg.visibility != View.VISIBLE) return
        val media = currentMedia ?: return
        if (!media.isSeriesImgExposed) {
            val oneId = media.oneId ?: return
            // Setting the flag before the launch means a second call made while the coroutine
            // waits sees it and skips.
            media.isSeriesImgExposed = true  // 先标记，防止重复上报
            scope.launch(block = SeriesImgExposeTrackLambda(oneId, media))
        }
    }

    /**
     * 设置进度条与简介相关的回调
     */
    fun setupDescriptionCallbacks() {
        // The bar stays disabled until setDuration supplies a positive duration.
        styleSeekBar(binding.seekbar)
        binding.seekbar.isEnabled = false
        binding.layoutDescribe.onHotCommentClick = { reviewId, reqId ->
            onHotCommentClickTrack(reviewId, reqId)
        }
        binding.layoutDescribe.onDescriptionToCommentClick = { pos, reqId ->
            onDescriptionToCommentClick(pos, reqId)
        }
        binding.layoutDescribe.onDescriptionClick = { index ->
            onDescriptionClickTrack(index)
        }
        binding.layoutDescribe.onHotCommentExpose = { documents, playOrder ->
            onHotCommentExposeTrack(documents, playOrder)
        }
        binding.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar, progress: Int, fromUser: Boolean
            ) {
                // Fires for user and programmatic changes alike. Outside a drag only the time text
                // and lastProgress change.
                updateSeekPreview(seekBar)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                Log.d("ControllerView", "onStartTrackingTouch: ")
                // seeking and the listener are set before the landscape check. Landscape still
                // pauses progress updates but keeps the portrait views.
                seeking = true
                mOnSeekListener?.onSeekStart()
                // 横版全屏模式下不处理
                if (adapter.currentHolder?.isLandscapeState() == true) {
                    return
                }
                hideOtherViewsForSeek()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar == null) return
                seeking = false
                // Clearing the queue drops previews that have not started.
                frameTasks.clear()
                // 横版全屏模式下不恢复竖版视图
                if (adapter.currentHolder?.isLandscapeState() != true) {
                    showOtherViewsForSeek(isClearMode)
                }
                Log.d(
                    "ControllerView",
                    "onStopTrackingTouch: , mDuration = $mDuration, seekBar.progress = ${seekBar.progress}, seekBar.max = ${seekBar.max}"
                )
                // The seek listener always gets the position. In landscape this view also seeks
                // the player itself; otherwise the rating manager is told. Progress 750 of 1000
                // with an 80000 ms duration gives 60000.
                if (mDuration > 0) {
                    val pos = (seekBar.progress * 1f / seekBar.max * mDuration).toInt()
                    Log.d("ControllerView", "onStopTrackingTouch: , pos = $pos")
                    mOnSeekListener?.onSeekCompletion(pos)
                    if (adapter.currentHolder?.isLandscapeState() == true) {
                        adapter.currentHolder?.currentPlayer?.seekTo(pos)
                    } else {
                        ratingManager?.onSeekFinished(pos.toLong())
                    }
                } else {
                    // With no duration the listener gets -1, which initGestures' listener ignores.
                    // The fallback multiplies by 0, so the rating manager receives 0.
                    mOnSeekListener?.onSeekCompletion(-1)
                    val fallbackPos = seekBar.progress * 1f / seekBar.max * mDuration
                    ratingManager?.onSeekFinished(fallbackPos.toLong())
                }
            }
        })
        // The panel opens inside runWithKeyGuard; click tracking launches regardless.
        binding.seriesImg.setOnClickListener {
            AppHelper.runWithKeyGuard("showSeriesList") {
                showSeriesPanel()
            }
            scope.launch(block = SeriesListClickTrackLambda(this))
        }
        binding.btnDanmakuInput.setOnClickListener { showDanmakuInput(this) }
    }

    /**
     * In teenager mode a hot-comment tap acts as the plain comment button. Otherwise the tap opens
     * comments unless clear mode is on.
     */
    private fun onHotCommentClickTrack(reviewId: String, reqId: String?) {
        if (SettingUtils.Setting.isTeenagerMode()) {
            binding.btnComment.callOnClick()
        } else if (!isClearMode) {
            requestHotComment(reviewId, reqId)
        }
    }

    /**
     * Tracking launches on both branches, teenager mode included.
     */
    private fun onDescriptionToCommentClick(pos: String?, reqId: String?) {
        if (SettingUtils.Setting.isTeenagerMode()) {
            binding.btnComment.callOnClick()
        } else {
            requestHotComment(currentReqId = reqId, isDesc = true, pos = pos)
        }
        scope.launch(block = DescriptionCommentTrackLambda(this))
    }

    /**
     * "收起" is the collapse label, so it shows the text is already expanded. Before expanding, a
     * pending hot-comment job is cancelled so it cannot rebind the text. After collapsing, the
     * delayed display starts again. With the expand label hidden, only toggle runs.
     */
    private fun onDescriptionClickTrack(index: Int) {
        if (isClearMode) return
        val describeView = binding.layoutDescribe
        val expandVisible = describeView.tvExpand.visibility == VISIBLE
        val isExpanded = describeView.tvExpand.text == "收起"
        // 展开前停止延迟显示热评的协程
        if (expandVisible && !isExpanded) {
            if (hotCommentJob?.isActive == true) {
                hotCommentJob?.cancel()
                hotCommentJob = null
            }
        }
        describeView.toggle()
        if (expandVisible && isExpanded) {
            showHotCommentAnimated()
        }
        scope.launch(block = DescriptionClickTrackLambda(index))
    }

    /**
     * Exposure is tracked only when neither PiP nor background playback is running and the
     * adapter's display mode is neither 0 nor 8.
     */
    private fun onHotCommentExposeTrack(content: String, playOrder: Int) {
        if (!PipService.isRunning() && !PlayBackService.isRunning() &&
            adapter.displayMode() != 0 && adapter.displayMode() != 8
        ) {
            scope.launch(block = HotCommentExposeTrack(content, playOrder, this))
        }
    }

    /**
     * 更新品牌区域显示并绑定事件
     */
    fun bindCpInfo(media: ShortVideoEpisodeVOEntity?) {
        // A null episode passes nulls to the brand row.
        val cpId = media?.cpId
        val cpLogo = media?.cpLogo
        val cpName = media?.cpName
        val cpFollowed = media?.followed
        binding.brandInfoView.bindBrand(
            cpId,
            cpLogo,
            cpName,
            cpFollowed,
            { id, followed, callback ->
                followBrand(id, followed, callback)
            },
            {
                onBrandClick()
            })
    }

    /**
     * 关闭引导条显示
     */
    fun dismissBrandGuide() {
        // Does nothing when the guide is not visible, so repeated calls are harmless.
        if (binding.brandFollowGuideView.visibility != VISIBLE) return

        binding.brandFollowGuideView.hide()
    }

    /**
     * 设置当前剧集数据并更新可见性
     */
    fun setEpisodeData(episode: ShortVideoEpisodeVOEntity?) {
        // The episode total goes to RatingConfig before the rating check below.
        episode?.totalEpisodeCount?.let { total ->
            RatingConfig.updateTargetCount(total.toInt())
        }

        // When the manager is only being created, this launch can run before it exists. The
        // initialization coroutine therefore binds currentMedia again at its end.
        if (episode != null && initRatingManagerIfNeeded(episode.playOrder)) {
            scope.launch {
                ratingManager?.bindEpisode(
                    episode,
                    adapter.viewModel.currentDramaInfo?.hasAppraisal,
                )
            }
        }

        val hasHotCommentTag = currentMedia?.hotComment?.documents != null &&
                currentMedia?.hotComment?.hcDesc == "热评"

        // The new episode is stored before the label, brand row and hot comment read it.
        currentMedia = episode
        updateSeriesLabel()

        bindCpInfo(episode)

        // With a hot comment present, this call starts the delayed job, and the call further down
        // then returns early while that job is pending. On a non-current card,
        // showHotCommentDescription cancels the job and leaves the description alone.
        showHotCommentAnimated()
        setAigc(episode?.aigc ?: 0)
        // 无热评时请求一次热评
        if (episode?.hotComment == null) {
            episode?.episodeOneId?.let { episodeId ->
                fetchHotComment(episodeId)
            }
            return
        }
        if (adapter.currentHolder?.controllerView == this) {
            showHotCommentAnimated()
        } else {
            // 非当前页直接显示描述
            showHotCommentDescription()
        }
    }


    /**
     * 异步获取剧集的热评
     */
    private fun fetchHotComment(episodeOneId: String) {
        if (SettingUtils.Setting.isTeenagerMode()) return

        // Cancelling the previous fetch keeps a slower earlier reply from landing after a newer
        // request.
        fetchHotCommentJob?.cancel()
        fetchHotCommentJob = scope.launch {
            try {
                val hotComment = commentRepository.getHotComment(episodeOneId).first()

                // The result is written only if its episode is still current when it arrives.
                // Failures are only logged and leave the description-only view in place.
                if (currentMedia != null && currentMedia?.episodeOneId == episodeOneId) {
                    // The fetched comment is written into the episode object itself, then shown
                    // the same way setEpisodeData would show it.
                    currentMedia?.hotComment = hotComment
                    if (adapter.currentHolder?.controllerView == this@PlayDetailControllerView) {
                        showHotCommentAnimated()
                    } else {
                        showHotCommentDescription()
                    }
                }
            } catch (e: Exception) {
                Log.e("ControllerView", "Failed to fetch hot comment: ${e.message}")
            }
        }
    }

    private fun followBrand(cpId: Long, isFollow: Boolean, callback: (Boolean) -> Unit) {
        scope.launch {
            // When logged out, the user is marked active, login starts, and the callback gets
            // false; no request is sent.
            if (!AccountManager.isLogin()) {
                (context as? PlayDetailActivity)?.markUserInteracted(true)

                AccountManager.login(context, loginSource = LoginSource.FOLLOW)
                callback(false)
                return@launch
            }
            // The follow or unfollow event is tracked before the request, so it is sent even when
            // the request fails.
            trackEvent(
                "content_brand_follow",
                mapOf("click_type" to if (isFollow) "follow" else "unfollow")
            )
            try {
                // A missing user info sends user id 0.
                val userId: Long = AccountManager.getUserInfo()?.userId ?: 0L
                apiService.follow(BrandFollowReqData(userId.toString(), cpId, isFollow))

                // 通知其他展示关注状态的页面同步刷新
                org.greenrobot.eventbus.EventBus.getDefault().post(EventFollowBrand(cpId, isFollow))
                callback(true)
            } catch (_: Exception) {
                callback(false)
            }
        }
    }

    /**
     * The same cast precondition as in enterFullScreen applies.
     */
    private fun onBrandClick() {
        (context as PlayDetailActivity?)?.markUserInteracted(true)
        trackEvent("content_brand_click")
    }

    private fun trackEvent(eventName: String, params: Map<String, Any?> = emptyMap()) {
        // Every event is sent from its own coroutine on the view's scope.
        scope.launch(block = TrackPageInfoLambda(eventName, this, params))
    }

    private fun fetchHotCommentContent(content: String, playOrder: Int) {
        // Launches the hot-comment click tracker with the comment text and chapter; called from
        // requestHotComment except on the description path.
        scope.launch(block = HotCommentClickLambda(content, playOrder, this))
    }

    fun onRatingPause() {
        ratingManager?.blockRating()
    }

    fun onRatingDismissed() {
        ratingManager?.hideSilently(false)
    }

    fun onRatingResume() {
        ratingManager?.resumeAndShow()
    }

    fun hideRatingOverlay() {
        // Changes only the layout's visibility; the rating manager's own state is left alone.
        binding.ratingLayout.visibility = GONE
    }

    fun showRatingOverlay() {
        binding.ratingLayout.visibility = VISIBLE
    }

    /**
     * 以新的实例替换当前剧集数据
     */
    fun renewCurrentMedia() {
        // Later writes through currentMedia, such as hotComment or followed, go to the copy and no
        // longer reach the instance passed to setEpisodeData.
        currentMedia = currentMedia?.copy()
        updateSeriesLabel()
    }

    fun onRatingUpdateBridge(episode: Int, position: Long) {
        // Needs the view visible, the manager ready or just started, and a target episode. A
        // manager still being built is null here, so the call is skipped.
        if (visibility == VISIBLE && initRatingManagerIfNeeded(episode) && RatingConfig.isTargetEpisodeCount(episode)) {
            AppHelper.runWithKeyGuard("ratingManager") {
                ratingManager?.onPositionChanged(episode, position)
            }
        }
    }

    /**
     * 跨页场景的关注态变更：携带 cpId 精确匹配
     */
    fun updateFollowStatus(cpId: Long, isFollow: Boolean) {
        val media = currentMedia ?: return

        // Only the episode whose cpId matches is updated; its brand row is then rebound.
        if (media.cpId != null && media.cpId == cpId) {
            media.followed = isFollow
            bindCpInfo(media)
        }
    }

    /**
     * 热评曝光上报（仅当前页且非画中画时）
     */
    fun reportHotCommentExposed() {
        // isShown also requires every ancestor to be visible. The shared exposure callback is
        // invoked, so onHotCommentExposeTrack's checks still apply. A missing comment is reported
        // as empty text and chapter 0.
        if (binding.layoutDescribe.isShown && currentMedia != null) {
            val isCurrent = adapter.currentHolder?.controllerView == this
            val isFloating = PipService.isRunning()
            if (isCurrent && !isFloating) {
                val contentId = currentMedia?.hotComment?.documents ?: ""
                val chapterId = currentMedia?.playOrder ?: 0
                binding.layoutDescribe.onHotCommentExpose?.invoke(contentId, chapterId)
            }
        }
    }

    /**
     * Returns true once the flag is set, or as soon as a qualifying episode launches setup, even
     * if the login check then stops it. When logged out, no manager is built and the flag stays
     * false, so every later qualifying call launches again.
     */
    fun initRatingManagerIfNeeded(episode: Int): Boolean {
        if (ratingManagerInitialized) {
            return true
        }
        // 未初始化：检查当前集是否符合条件
        if (!RatingConfig.isTargetEpisodeCount(episode)) {
            return false
        }
        Log.d("ControllerView", "【评分】检测到目标集数($episode)，开始初始化评分管理器")

        scope.launch {
            if (!AccountManager.isLogin()) {
                return@launch
            }
            // 评分弹层显示时暂存被隐藏视图的可见性
            val visibilityCache: MutableMap<View, Int> = LinkedHashMap()
            ratingManager = RatingManager(
                binding.ratingLayout,
                false,
                { isUser: Boolean ->
                    adapter.currentHolder?.horizontalController?.ratingManager?.hideSilently(isUser)
                },
                { score: Int ->
                    adapter.viewModel.addAppraisal(score)
                    // A submitted score is recorded through the view model, and the landscape
                    // controller's card hides as a user action.
                    adapter.currentHolder?.horizontalController?.ratingManager?.hideSilently(true)
                },
                { hide: Boolean ->
                    val views = listOf(
                        binding.btnDanmakuInput,
                        binding.payTips.rootView,
                        binding.labelStartWatch,
                        binding.linearTitle,
                        binding.layoutDescribe,
                        binding.aiGeneratedContent
                    )
                    if (hide) {
                        for (view in views) {
                            visibilityCache[view] = view.visibility
                            view.visibility = INVISIBLE
                        }
                    } else {
                        for (view in views) {
                            view.visibility = visibilityCache[view] ?: VISIBLE
                        }
                        visibilityCache.clear()
                    }
                },
            )
            // A manager built during clear mode starts in it, matching what the isClearMode setter
            // does.
            if (isClearMode) {
                ratingManager?.enterClearMode()
            }
            ratingManagerInitialized = true
            // setEpisodeData's bind may have run before the manager existed (the login check suspends)
            ratingManager?.bindEpisode(currentMedia, adapter.viewModel.currentDramaInfo?.hasAppraisal)
            Log.d("ControllerView", "【评分】管理器初始化完成")
        }
        return true
    }

    /**
     * Set by showShareGuide and cleared by resetOverlayDisplay; isShareGuideShown reports it.
     */
    private var shareGuideShown = false

    /**
     * 播放进度更新；拖动进度条时不覆盖用户的拖动
     */
    fun updateProgress(positionMs: Long) {
        // During a drag, playback updates are dropped so the thumb stays under the finger.
        if (!seeking) {
            updateProgressFromPosition(positionMs)
        }
    }

    /**
     * 从播放历史恢复进度
     */
    fun restoreProgress(positionMs: Long) {
        // Unlike updateProgress, this ignores seeking.
        updateProgressFromPosition(positionMs)
    }

    /**
     * Playback position of an episode, for the plot-rating card.
     */
    fun updatePlayPosition(playOrder: Int, positionMs: Long) {
        onRatingUpdateBridge(playOrder, positionMs)
    }

    /**
     * A locked episode has played into its last stretch: the pay strip shows.
     */
    fun onPlayProgressReached() {
        // In clear mode the pay strip is not shown.
        if (isClearMode) return
        binding.payTips.rootView.visibility = VISIBLE
    }

    fun isShareGuideShown(): Boolean = shareGuideShown

    /**
     * 完播分享引导：分享按钮播放一次引导动画
     */
    fun showShareGuide() {
        shareGuideShown = true
        binding.btnShare.startShareAnimation()
    }

    /**
     * Before the last episodes the share guide is reset, so it can show again there.
     */
    fun resetOverlayDisplay() {
        shareGuideShown = false
        binding.btnShare.resetShare()
    }

    /**
     * 横屏评论弹窗打开时收起引导
     */
    fun onCommentDialogShow() {
        updateCollectGuide(false)
        dismissBrandGuide()
    }

    fun showGuide() {
        showBrandFollowGuide()
    }

    fun refreshTitle() {
        binding.tvTitle.text = currentMedia?.title ?: ""
    }

    fun refreshSeriesLabel() {
        updateSeriesLabel()
    }

    /**
     * The isClearMode property already has a JVM setter named setClearMode, so this function needs
     * another JVM name to avoid a clash.
     */
    @JvmName("applyClearMode")
    fun setClearMode(clear: Boolean) {
        isClearMode = clear
    }

    fun applyFollowState(cpId: Long, isFollow: Boolean) {
        updateFollowStatus(cpId, isFollow)
    }

    /**
     * Back in portrait the rating card may show again.
     */
    fun onShow() {
        ratingManager?.resumeAndShow()
    }

    /**
     * The floating hints over the controls (the rating card and the guides) give way while a
     * sheet covers the card, and come back after it.
     */
    fun hideFloatingViews() {
        // The opposite method only resumes the rating card; the guides are not brought back there.
        ratingManager?.blockRating()
        updateCollectGuide(false)
        dismissBrandGuide()
    }

    fun showFloatingViews() {
        if (isClearMode) return
        ratingManager?.resumeAndShow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Collects the danmaku switch while attached. Detaching cancels the collection, and each
        // new attach starts a fresh one.
        danmakuSettingJob = scope.launch {
            DanmakuPrefs.switchFlow().collect(DanmakuSettingCollector(this@PlayDetailControllerView))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        danmakuSettingJob?.cancel()
    }

    companion object
}

/**
 * Joins the landscape controls to the pager: a seek on their bar moves the current card's player,
 * as the portrait bar does in landscape, and a tap on their touch layer shows or hides their bars.
 */
fun PlayDetailHorizontalControllerView.initGestures(adapter: VideoDetailAdapter) {
    // Negative positions, such as the -1 sent when the duration is unknown, do not seek.
    mOnSeekListener = object : IOnSeekListener {
        override fun onSeekStart() {}

        override fun onSeekCompletion(pos: Int) {
            if (pos >= 0) adapter.currentHolder?.currentPlayer?.seekTo(pos)
        }
    }
    // The visibility of the top action bar decides the toggle: visible hides the floating views,
    // otherwise they are shown.
    binding.vTouch.setOnClickListener {
        if (binding.lyHorizontalTopAction.visibility == View.VISIBLE) hideFloatingViews() else showFloatingViews()
    }
}
