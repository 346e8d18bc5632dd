/*
 * Manages a bottom sheet dialog that shows a drama's episode grid, introduction, actors and
 * recommendations, using one Compose view created in init and moved into each new dialog. Callers
 * first feed data through setupEpisodes and the setters, which all write Compose state that the
 * content reads, and then call showSheet. User actions in the content go back through private
 * handlers to the registered listeners, the view model and analytics. Episode selection lives in
 * episodeStates, where updateSelectedPosition moves the playing marker and can hold a position
 * until a LiveData observer fills the list. The cause of each dismissal is recorded before
 * dismissing and reported to the state listener, and release dismisses the dialog and unregisters
 * from EventBus.
 */
package drama.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.graphics.toColorInt
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.main.entity.EventFollowActor
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.DramaReviewSubmissionActivity
import com.torrerex.storyline.biz_mainpage.trending.DramaReviewSubmissionPadActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import drama.detail.ui.DramaDetailBottomSheetContent
import app.res.Style
import app.device.AppHelper
import app.autooff.SleepTimer
import trending.view.EditDramaButton
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import androidx.lifecycle.Observer
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import login.LoginSource

/**
 * The context is cast to Activity when a sheet is shown and to LifecycleOwner when episodes are
 * observed, so it must be both; playDetailSource counts only when it is exactly true.
 */
class DramaDetailBottomSheetManager(
    private val context: Context,
    private val playDetailSource: Boolean ?= null
) {
    private val tag = "DramaDetailBottomSheetManager"

    /**
     * Built once by initView from init and reused for every dialog; showSheet detaches it from the
     * previous dialog before attaching it again.
     */
    private lateinit var dramEpisodeChoiceView: ComposeView
    /**
     * The dialog currently shown or last created; its own dismiss listener and release set it back
     * to null.
     */
    private var bottomSheetDialog: BottomSheetDialog ?= null
    /**
     * Transparent full-window container that holds fabView in the dialog's decor view; both
     * references are kept so removeViews can detach them.
     */
    private var fabLayout : FrameLayout ?= null
    private var fabView: View? = null
    private val viewModel = DramaDetailViewModel()
    /**
     * Index handed in by showSheet and by the content's callback; it is separate from
     * playingIndex, which only updateSelectedPosition moves.
     */
    private val episodeIndex = mutableStateOf(0)
    private val title = mutableStateOf<String?>("")
    private val themeColor = mutableStateOf(  Color(0xFF2F4578))
    private val subtitle = mutableStateOf<String?>("")
    private val actors = mutableStateOf<List<ActorInfo>?>(emptyList())
    private val recommendList = mutableStateOf<List<RecommendShortVideoVO>?>(emptyList())
    private val followActors = mutableStateListOf<ActorInfo>()
    private val sourcePage = mutableStateOf<String?>(null)
    private val totalEpisodes = mutableStateOf(0)
    private val tabIndex = mutableStateOf(0)
    /**
     * One item per episode, with id equal to its play order; updateSelectedPosition and
     * unselectEpisode index this list by position, not by id.
     */
    @Volatile
    private var episodeStates = mutableStateListOf<StateItem>()
    private val expanded = mutableStateOf(false)
    /**
     * Background scope for actor clicks and click tracking; actor handling switches to Main before
     * it touches views or login.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    private val playingIndex = mutableStateOf(0)
    /**
     * Stays set when updateSelectedPosition gets a position beyond the current list, and
     * loadSingleEpisodeResult applies it once items arrive; -1 means nothing is pending.
     */
    private var selectedPosition: Int = -1              // 预备选的position
    /**
     * Mirrors the behavior state reported by the sheet callback and reaches the content read-only
     * as sheetState; each showSheet resets it to collapsed.
     */
    private val mutableSheetState = MutableStateFlow(BottomSheetBehavior.STATE_COLLAPSED)
    private val sheetState = mutableSheetState.asStateFlow()

    /**
     * Receives StateChangeCode values: DEFAULT when the sheet shows, SHOW on its first full
     * expansion, and the recorded dismissReason when it is dismissed.
     */
    private var stateChangedListener: ((Int) -> Unit)? = null
    private var selectListener: OnEpisodeSelectedListener ?= null
    private var recommendClickListener : (() -> Unit) ?= null
    /**
     * Called with the new expanded flag after an intro expand toggle succeeds.
     */
    private var collectListener : ((Any?) -> Unit) ?= null

    /**
     * The content view must exist before any showSheet call, and only release undoes this
     * registration.
     */
    init {
        initView()
        EventBus.getDefault().register(this)
    }

    /**
     * Read by the dialog's dismiss listener. dismissDialog sets it just before dismissing, and
     * showSheet resets it to AUTOMATION, so the sheet callback's plain dismissDialog() call
     * reports AUTOMATION.
     */
    private var dismissReason = StateChangeCode.AUTOMATION;
    fun dismissDialog(how: Int = StateChangeCode.AUTOMATION) {
        dismissReason = how
        bottomSheetDialog?.dismiss()
    }

    /**
     * What a play card's click opens: the sheet at its episode list (tab 0) or intro (tab 1), or,
     * for none, the drama's detail page instead of the sheet.
     */
    enum class State(val tabIndex: Int) {
        none(-1),
        episodeList(0),
        intro(1),
    }

    object StateConstants {
        val STATE_NONE = 0
        val STATE_ACTIVE = 1
    }
    /**
     * Only state is Compose state, so changing it recomposes the grid, while payStatus is a plain
     * field. Data class equality covers id, initialState and payStatus, but not state.
     */
    data class StateItem(
        val id: Int,
        private val initialState: Int = 1,
        var payStatus:Int = 0
    ) {
        var state by mutableStateOf(initialState)
    }

    /**
     * Called with a list position, not an episode id.
     */
    interface OnEpisodeSelectedListener {
        fun onEpisodeSelected(position: Int)
    }

    /**
     * Drama id used to request recommendations and passed to review submission.
     */
    private val oneId = mutableStateOf<String?>("")

    /**
     * Observer for the case where setupEpisodes saw exactly three entries. The first emission
     * carries those three, and because the list is still empty (size not 3) all three are added. A
     * later emission of ten entries skips the first three and adds the seven from index 3, giving
     * ten items. A further emission of three or fewer entries adds nothing while exactly three
     * items are held.
     */
    private fun loadEpisodesFromResult(result: VideoDetailResult) {
        result.list?.let { list ->
            val freeEpisode = if(list.size > 3) list.subList(3, list.size) else list
            if (freeEpisode.isNotEmpty()) {
                if(list.size > 3 || episodeStates.size != 3) {
                    freeEpisode.forEach {
                        episodeStates.add(StateItem(it.playOrder, 1, it.payStatus))
                    }
                }
            }
        }
    }
    /**
     * Observer for the case where setupEpisodes saw a single entry: one-item emissions add
     * nothing, and the first larger list is added whole. A position requested before the items
     * existed is then applied through updateSelectedPosition.
     */
    private fun loadSingleEpisodeResult(result: VideoDetailResult) {
        result.list?.let { list ->
            val freeEpisode = if(list.size > 1) list else emptyList()
            if (freeEpisode.isNotEmpty()) {
                freeEpisode.forEach {
                    episodeStates.add(StateItem(it.playOrder, 1, it.payStatus))
                }
            }
            if (selectedPosition >= 0) {
                updateSelectedPosition(selectedPosition)
            }
        }
    }

    fun getEpisodeIndex(): Int = episodeIndex.value
    private fun onEpisodeIndexChanged(index: Int) {
        setEpisodeIndex(index)
    }

    fun getThemeColor(): Color = themeColor.value
    fun getSubtitle(): String? = subtitle.value
    fun getTitle(): String? = title.value
    fun getActors(): List<ActorInfo>? = actors.value
    fun getSourcePage(): String? = sourcePage.value
    fun getOneId(): String? = oneId.value

    fun getRecommendClickListener(): (() -> Unit)? = recommendClickListener

    /**
     * Runs the follow logic on Main because it may open the login screen and reads the view's
     * context.
     */
    private suspend fun handleActorClick(view: ComposeView, actor: ActorInfo, manager: DramaDetailBottomSheetManager) {
        withContext(Dispatchers.Main) {
            FollowActorLambda(view, actor, manager).invoke(this)
        }
    }
    /**
     * Called from the content on the main thread; the Default scope is used only to reach
     * handleActorClick.
     */
    private fun onActorClick(view: ComposeView, actor: ActorInfo) {
        scope.launch {
            handleActorClick(view, actor, this@DramaDetailBottomSheetManager)
        }
    }

    fun getTabIndex(): Int = tabIndex.value

    fun getPlayingIndex(): Int = playingIndex.value

    fun getTotalEpisodes(): Int = totalEpisodes.value

    fun isExpanded(): Boolean = expanded.value

    /**
     * The expand argument is ignored and the current flag is flipped. With no network, only the
     * toast is shown, and neither the flag nor collectListener is touched.
     */
    private fun onExpandToggle(view: ComposeView, expand: Boolean) {
        if (!NetworkUtils.isConnected()) {
            CustomToastUtil.showTop(view.context, "当前无网络", Toast.LENGTH_SHORT)
            return
        }
        setExpanded(!isExpanded())
        collectListener?.invoke(isExpanded())
    }

    fun getRecommendList(): List<RecommendShortVideoVO>? = recommendList.value
    /**
     * coroutineScope supplies the scope that the tracking lambda's invoke takes.
     */
    private suspend fun trackRecommendClick(item: RecommendShortVideoVO, lastInfo: Map<String, Any>?, traceId: String, index: Int) {
        coroutineScope { TrackItemClickLambda(item, lastInfo, traceId, index).invoke(this) }
    }
    /**
     * Marks the episode as playing, tells the selection listener, and then dismisses with CANCEL,
     * which the dismiss listener passes on to stateChangedListener.
     */
    private fun onEpisodeClick(index: Int) {
        updateSelectedPosition(index)
        selectListener?.onEpisodeSelected(index)
        dismissDialog(StateChangeCode.CANCEL)
    }

    /**
     * Page info and trace id are taken on the click thread before tracking starts in the
     * background, so the tracked event and the opened page share one trace id. The tracked
     * item_position and the position passed on are both the list index plus one, so index 0
     * becomes 1.
     */
    private fun onRecommendClick(view: ComposeView, item: RecommendShortVideoVO, index: Int) {
        val lastInfo = OneTrackAnalytics.lastPageInfo()
        val traceId = UUID.randomUUID().toString()
        scope.launch {
            trackRecommendClick(item, lastInfo, traceId, index)
        }
        // The active flag is set only when this manager was built with playDetailSource true, and
        // it is set before the next detail page starts.
        if (playDetailSource == true) {
            PlayDetailActivity.Companion.setActive(true)
        }
        // With the debug_params setting on, the item's trace data are stored under keys that carry
        // its oneId; a missing traceKv is stored as an empty JSON object.
        if (SettingUtils.getBoolean("debug_params", false)) {
            DataUtils.getInstance().addData("debuginfo-traceKv-${item.oneId}", item.traceKv ?: "{}")
            DataUtils.getInstance().addData("debuginfo-recRecallKey-${item.oneId}", item.recRecallKey)
        }
        PlayDetailActivity.startPlayDetail(
            context = view.context,
            oneId = item.oneId,
            position = index + 1,
            source = "content_intro_rec",
            traceId = traceId,
            traceKv = item.traceKv
        )
        recommendClickListener?.invoke()
        // When SleepTimer.isEpisodeEnd is set, the timer is cancelled, because this click opens
        // another drama.
        if (SleepTimer.isEpisodeEnd) {
            SleepTimer.cancelTimer()
        }
    }

    /**
     * Public entry point to the same marking logic used by episode clicks.
     */
    fun selectEpisode(index:Int){
        updateSelectedPosition(index)
    }

    /**
     * 投稿入口
     */
    private fun openReviewSubmit(view: ComposeView) {
        // Invokes recommendClickListener first, as recommendation clicks do. On square screens the
        // pad activity opens instead, and the activity gets the current oneId under one_id, which
        // may be null.
        recommendClickListener?.invoke()

        val intent = Intent(
            view.context,
            if (AppHelper.isSquareScreen()) DramaReviewSubmissionPadActivity::class.java
            else DramaReviewSubmissionActivity::class.java
        ).apply {
            putExtra("one_id", getOneId())
        }
        view.context.startActivity(intent)
    }

    /**
     * Closes any showing sheet and creates a new dialog on every call, then moves the shared
     * content view into it. The first offset reported is minus the peek height, which matches the
     * collapsed starting state.
     */
    fun showSheet(
        peekHeightParam: Int ,
        defaultIndex: Int,
        onOffsetChange: (Int) -> Unit,
        onDismiss: () -> Unit
    ){
        bottomSheetDialog?.takeIf { it.isShowing }?.dismiss()
        setEpisodeIndex(defaultIndex)
        val dialog = BottomSheetDialog(context as Activity, Style.BottomSheetDialog)


        // Clears any FAB left from an earlier dialog before a new one may be added.
        removeViews()
        // 仅 identifyType 为 2 或 3 的用户显示投稿按钮
        CoroutineScope(Dispatchers.Main).launch {
            AccountManager.getUserInfo()?.run {
                if (identifyType == 2 || identifyType == 3) {
                    addWriteReviewFabToWindow(dialog)
                }
            }
        }

        dialog.behavior.peekHeight = peekHeightParam

        (dramEpisodeChoiceView.parent as? ViewGroup)?.removeView(dramEpisodeChoiceView)

        dialog.setContentView(dramEpisodeChoiceView)

        // oldState starts at half expanded and follows each new state until the sheet first
        // reaches expanded. From then on it stays expanded, so any later settling or half-expanded
        // state dismisses the sheet.
        dialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            var oldState = BottomSheetBehavior.STATE_HALF_EXPANDED
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // top is the visible height of the sheet: with a root height of 2000 and a sheet
                // top of 1400, the caller receives -600.
                val top = bottomSheet.rootView.height - bottomSheet.top
                onOffsetChange(-top)
            }
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                mutableSheetState.value = newState
                if (oldState == BottomSheetBehavior.STATE_EXPANDED) {
                    if (newState == BottomSheetBehavior.STATE_SETTLING || newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                        dismissDialog()
                    }
                } else {
                    oldState = newState
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        // SHOW is sent only on the first transition to expanded, because oldState
                        // stops changing after that.
                        stateChangedListener?.invoke(StateChangeCode.SHOW)
                    }
                }
            }
        })
        // The activity behind the sheet is not dimmed.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Reports the recorded reason. The field is cleared only if it still points at this
        // dialog, so dismissing an older dialog does not clear a newer one that is already stored.
        dialog.setOnDismissListener {
            stateChangedListener?.invoke(dismissReason)
            if (bottomSheetDialog == dialog) {
                bottomSheetDialog = null
            }
            onDismiss()
            removeViews()
        }
        // Recommendations are requested each time the sheet opens, with an empty id when oneId is
        // null.
        dialog.setOnShowListener {
            stateChangedListener?.invoke(StateChangeCode.DEFAULT)
            viewModel.requestRecommendVideoList(getOneId().orEmpty())
        }
        // Stored before show so that isShowing and the listeners see this dialog; the reason and
        // sheet state are reset for the new session.
        bottomSheetDialog = dialog
        viewModel.functionButtonExposedSet.value = emptySet()
        dismissReason = StateChangeCode.AUTOMATION;
        mutableSheetState.value = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetDialog?.show()
        onOffsetChange(-peekHeightParam)
    }


    /**
     * Returns without adding anything when the dialog has no window or its decor view is not a
     * ViewGroup. The button sits in a full-window transparent FrameLayout at bottom-end with a
     * 15dp end margin and a 6dp bottom margin, and it is added last, so it draws above the sheet
     * content.
     */
    private fun addWriteReviewFabToWindow(dialog: BottomSheetDialog) {
        val window = dialog.window ?: return
        val decorView = window.decorView as? ViewGroup ?: return

        // 1. 按钮
        val fab = ComposeView(context).apply {
            setContent {
                Box(
                    modifier = Modifier
                        .size(52.dp)          // ★ 52×52
                        .clickable { openReviewSubmit(this@apply) },
                    contentAlignment = Alignment.TopStart
                ){
                    EditDramaButton(getThemeColor())
                }
            }
        }
        // Kept so that removeViews can detach it along with its container.
        fabView = fab

        // 2. 按钮自己的 LayoutParams：右下角 + 外边距
        val btnParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.END or Gravity.BOTTOM          // ★ 右下角
        ).apply {
            setMargins(0, 0, CustomToastUtil.dpToPx(context, 15), CustomToastUtil.dpToPx(context, 6))                // ★ 外边距
        }

        // 3. 透明容器：MATCH_PARENT，撑满整个 dialog
        fabLayout = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            addView(fab, btnParams)
        }

        // 4. 把透明容器加到 decorView
        val containerParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        decorView.addView(fabLayout, containerParams)
    }

    /**
     * The content reads every value through getters backed by Compose state, so setter calls made
     * later recompose it; bottomSheetDialog is passed as whatever value the field holds at each
     * composition. The callbacks capture this view so the handlers can use its context.
     */
    fun initView() {
        ComposeView(context).apply {
            setContent {
                DramaDetailBottomSheetContent(
                    episodeIndex = getEpisodeIndex(),
                    title = getTitle(),
                    subtitle = getSubtitle(),
                    sourcePage = getSourcePage(),
                    actors = getActors(),
                    recommendList = getRecommendList(),
                    followActors = followActors,
                    totalEpisodes = getTotalEpisodes(),
                    episodeStates = episodeStates,
                    isExpanded = isExpanded(),
                    playingPosition = getPlayingIndex(),
                    viewModel = viewModel,
                    themeColor = getThemeColor(),
                    bottomSheetDialog = bottomSheetDialog,
                    playDetailSource = playDetailSource == true,
                    sheetState = sheetState,
                    tabIndex = getTabIndex(),
                    onEpisodeIndexChanged = { index -> onEpisodeIndexChanged(index) },
                    onExpandToggle = { isExpanded -> onExpandToggle(this@apply, isExpanded) },
                    onCloseSheet = { dismissDialog() },
                    onEpisodeClick = { position -> onEpisodeClick(position) },
                onRecommendClick = { item, position -> onRecommendClick(this@apply, item, position) },
                    onActorClick = { actor -> onActorClick(this@apply, actor) }
                )
            }
            // Assigned inside apply, so the lateinit field is set before init goes on to register
            // with EventBus.
            dramEpisodeChoiceView = this
        }
    }

    /** 是否正在显示 */
    fun isShowing() = bottomSheetDialog?.isShowing == true

    /** 是否展开 */
    fun isSheetExpanded(): Boolean {
        // True only while a dialog is showing and its behavior is fully expanded; a half-expanded
        // or collapsed sheet gives false.
        return isShowing() && bottomSheetDialog?.behavior?.state == BottomSheetBehavior.STATE_EXPANDED
    }

    /** 移除可能残留的 FAB 或其容器 */
    fun removeViews() {
        // Each view is detached only if it still has a parent, and both references are then
        // cleared, so a repeated call does nothing more.
        fabView?.let { v ->
            (v.parent as? ViewGroup)?.removeView(v)
        }
        fabView = null

        fabLayout?.let { v ->
            (v.parent as? ViewGroup)?.removeView(v)
        }
        fabLayout = null
    }

    /** 设置推荐列表 */
    fun setRecommendList(recommendList: List<RecommendShortVideoVO>?) {
        // Like the other setters, this writes Compose state, and the content recomposes with the
        // new list.
        this.recommendList.value = recommendList
    }
    /** 设置是否展开简介 */
    fun setExpanded(expand: Boolean) {
        this.expanded.value = expand
    }
    /** 设置详情页入口来源 */
    fun setSourcePage(source: String?) {
        this.sourcePage.value = source
    }
    /** 设置主题色 */
    fun setThemeColor(color: Color) {
        this.themeColor.value = color
    }

    /** 设置副标题 */
    fun setSubtitle(subtitle: String?) {
        this.subtitle.value = subtitle
    }

    /** 设置标题 */
    fun setTitle(title: String?) {
        this.title.value = title
    }

    /** 设置收藏事件监听 */
    fun setCollectListener(listener: (Any?) -> Unit) {
        this.collectListener = listener
    }

    /** 设置选集监听 */
    fun setOnEpisodeSelectedListener(listener: OnEpisodeSelectedListener) {
        this.selectListener = listener
    }

    /** 设置推荐剧点击监听 */
    fun setRecommendClickListener(listener: (() -> Unit)) {
        this.recommendClickListener = listener
    }

    fun setStateChangedListener(listener: ((Int) -> Unit)) {
        this.stateChangedListener = listener
    }

    fun setOneId(oneId: String?) {
        this.oneId.value = oneId
    }

    fun setTabIndex(tabIndex: Int) {
        this.tabIndex.value = tabIndex
    }

    fun setPlayingIndex(position: Int) {
        this.playingIndex.value = position
    }

    /**
     * Example: with ten items, playing index 2 and position 5, item 2 gets state 3, item 5 gets
     * state 2, and the playing index becomes 5. A position past the end, such as 5 while the list
     * is empty, stays in selectedPosition for loadSingleEpisodeResult to retry; a negative
     * position is stored too but is never retried.
     */
    fun updateSelectedPosition(position: Int) {
        Log.d(tag, "setSelectedPosition : ${position} playingPosition:${getPlayingIndex()}")
        selectedPosition = position
        if (position >= 0 && position < episodeStates.size) {
            val oldPlayingPosition = getPlayingIndex()
            setPlayingIndex(position)
            // The previous index is marked only if it still lies within the list.
            if (oldPlayingPosition in episodeStates.indices) {
                episodeStates[oldPlayingPosition].state = 3
            }
            episodeStates[position].state = 2
            selectedPosition = -1  // 重置选中位置，避免重复设置
        }
    }

    fun setEpisodeIndex(index: Int) {
        this.episodeIndex.value = index
    }

    /** 设置演员 */
    fun setActors(actors: List<ActorInfo>?) {
        this.actors.value = actors
    }
    /** 设置总集数 */
    fun setTotalEpisodes(total: Int) {
        this.totalEpisodes.value = total
    }

    /**
     * 页面进入该组件，初始化数据
     */
    fun setupEpisodes(
        title:String,
        subtitle:String?,
        actors:List<ActorInfo>?,
        recommendList:List<RecommendShortVideoVO>?,
        followActors:List<ActorInfo>?,
        episodesResult: LiveData<VideoDetailResult>?,
        totalEpisodes: Int,
        source: String? = null,
        oneId: String,
        colorEpisode:String?,
        useEpisodeArg:Boolean = false,
        lookedEpisode:String? = null,
        tabIndex: Int,
    ) {
        // Overwrites all sheet data for a new drama. A null subtitle or colorEpisode keeps the
        // previous value, while null actors, recommendations or followed actors become empty.
        // Episode items are then rebuilt from the lookedEpisode range, from the LiveData's current
        // value, or by an observer when only part of the list is loaded.
        setTitle(title)
        subtitle?.let { setSubtitle(it) }
        setActors(actors ?: emptyList())
        setRecommendList(recommendList ?: emptyList())
        this.followActors.clear()
        followActors?.let { this.followActors.addAll(it) }
        // toColorInt throws IllegalArgumentException for a color string it cannot parse.
        colorEpisode?.let { setThemeColor(Color(it.toColorInt())) }
        setTotalEpisodes(totalEpisodes)
        setSourcePage(source)
        setOneId(oneId)
        setTabIndex(tabIndex)
        // The list and playing index are reset before rebuilding, so items from a previous drama
        // never mix with the new ones.
        this.episodeStates.clear()
        setPlayingIndex(0)

        if (useEpisodeArg) {
            if (!lookedEpisode.isNullOrEmpty()) {
                // lookedEpisode must have the form start-end; any other shape adds nothing here,
                // and non-numeric parts make toInt throw.
                val parts = lookedEpisode.split("-")
                if (parts.size == 2) {
                    val start = parts[0].toInt()
                    var end = parts[1].toInt()
                    // When start is not below the total, nothing is added here and the fallback
                    // below fills every episode.
                    if (start < totalEpisodes) {
                        // Example with start 3, end 5, total 10: items 1..3 with payStatus 0, then
                        // 4..5 with payStatus 2, then 6..10 with 0; each number appears once.
                        for (index in 1..start) {
                            episodeStates.add(StateItem(index, 1, 0))
                        }
                        // end is capped at the total; an end below start plus one leaves the
                        // middle range empty.
                        end = end.coerceAtMost(totalEpisodes)
                        for (index in start + 1..end) {
                            episodeStates.add(StateItem(index, 1, 2))
                        }
                        if (end < totalEpisodes && end <= totalEpisodes) {
                            for (index in end + 1..totalEpisodes) {
                                episodeStates.add(StateItem(index, 1, 0))
                            }
                        }
                    }
                }
            }
            // Fallback for a missing, malformed or out-of-range lookedEpisode: items 1 to
            // totalEpisodes, each with payStatus 0.
            if(this.episodeStates.isEmpty()){
                for (index in 1..totalEpisodes) {
                    episodeStates.add(StateItem(index, 1))
                }
            }
        } else if (totalEpisodes > 3) {
            val free = episodesResult?.value?.list ?: emptyList<ShortVideoEpisodeVOEntity>()
            if (free.size > 3) {
                free.forEach {
                    episodeStates.add(StateItem(it.playOrder, 1, it.payStatus))
                }
            } else if (free.size == 3) {
                // The observer is tied to the context's lifecycle and receives the current value
                // once the owner is active.
                episodesResult?.observe(context as LifecycleOwner) { result ->
                    loadEpisodesFromResult(result)
                }
            }else if(free.size == 1) {
                episodesResult?.observe(context as LifecycleOwner) { result ->
                    loadSingleEpisodeResult(result)
                }
            }
        } else {
            // Three or fewer episodes: the current value is used as it is, and nothing is added
            // when there is no value.
            val list = episodesResult?.value?.list ?: emptyList<ShortVideoEpisodeVOEntity>()
            list.forEach {
                episodeStates.add(StateItem(it.playOrder, 1, it.payStatus))
            }
        }
    }

    /**
     * 点击关注按钮以此刷新演员信息
     */
    fun setFollowActors(followActors: List<ActorInfo>?) {
        // Clears first, so passing null leaves no followed actors.
        this.followActors.clear()
        followActors?.let { this.followActors.addAll(it) }
    }

    /**
     * 监听关注状态变更，刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFollowActor(event: EventFollowActor){
        // The entry is replaced with a copy rather than changed in place, so the snapshot list
        // reports a change to the content. Events for actors not in the list, or with an unchanged
        // follow flag, are ignored.
        val findActor = this.followActors.firstOrNull { it.actorId == event.actorId }
        if (findActor != null && findActor.isFans != event.follow) {
            val index = this.followActors.indexOf(findActor)
            val actor = findActor.copy(isFans = event.follow)
            this.followActors[index] = actor
        }
    }

    fun setExpandedState(expand: Boolean) {
        setExpanded(expand)
    }

    fun resetEpisodeStates() {
        setTabIndex(3)
        episodeStates.onEach {
            it.payStatus = 3
        }
    }

    /** 释放资源 */
    fun release() {
        // Dismisses without setting dismissReason, so the dismiss listener still runs and reports
        // the stored reason; the EventBus unregistration pairs with the registration in init.
        if (bottomSheetDialog?.isShowing == true) {
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog = null
        removeViews()
        EventBus.getDefault().unregister(this)
    }

    //取消选中操作
    fun unselectEpisode(position: Int) {
        // Only the item's state changes; playingIndex keeps pointing at it.
        LogUtils.d(tag, "unSelectEpisode : $position playingPosition:${getPlayingIndex()}")
        if (position >= 0 && position < episodeStates.size) {
            episodeStates[position].state = 3
        }
    }


    /**
     * 关注明星事件：已登录时切换关注状态，未登录时跳转登录
     */
    class FollowActorLambda(
        private val view: ComposeView,
        private val info: ActorInfo,
        private val manager: DramaDetailBottomSheetManager
    ) : suspend (CoroutineScope) -> Unit {
        /**
         * When logged in, it sends the opposite of the actor's isFans value as captured at click
         * time. When not logged in, it opens login with the FOLLOW source and follows nothing.
         */
        override suspend fun invoke(scope: CoroutineScope) {
            if (AccountManager.isLogin()) {
                val follow = !info.isFans
                manager.viewModel.followActor(info, follow, manager.playDetailSource)
            } else {
                val context = view.context
                AccountManager.login(context, loginSource = LoginSource.FOLLOW)
            }
        }
    }

    /**
     * 简介推荐内容点击埋点
     */
    class TrackItemClickLambda(
        private val item: RecommendShortVideoVO,
        private val fromParams: Map<String, Any?>?,
        private val traceId: String,
        private val position: Int
    ) : suspend (CoroutineScope) -> Unit {
        /**
         * The base keys are put in first, so any key of the same name in the item's track params
         * replaces them; from_page is null when there is no last page info.
         */
        override suspend fun invoke(scope: CoroutineScope) {
            val params = item.toTrackParams()

            val newParams = mutableMapOf<String, Any?>(
                "page" to "detail",
                "from_page" to fromParams?.get("from_page"),
                "card_id" to "content_intro_rec",
                "trace_id" to traceId,
                "item_position" to position + 1
            )
            newParams.putAll(params)

            OneTrackAnalytics.track(
                "content_item_click",
                newParams
            )
        }
    }

    //将函数适配为Observer
    class ObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?> {
        /**
         * Equality and hash follow the wrapped function, so two adapters around the same function
         * instance compare equal.
         */
        override fun onChanged(value: Any?) {
            function(value)
        }

        override fun equals(other: Any?): Boolean {
            return other is ObserverAdapter && function == other.function
        }

        override fun hashCode(): Int {
            return function.hashCode()
        }
    }


}

/**
 * Codes given to the state listener: this file sends DEFAULT when the sheet shows, SHOW on its
 * first expansion, AUTOMATION for dismissals with no stated cause, and CANCEL after an episode is
 * picked.
 */
object StateChangeCode {
    const val DEFAULT = 0
    const val SHOW = 1
    const val AUTOMATION = 2
    const val HEADSET = 3
    const val CANCEL = 4
}
