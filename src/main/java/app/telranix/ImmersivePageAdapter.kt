/*
 * Drives a vertically paging short-video feed in which one card at a time is current and plays.
 * Pages snap with a PagerSnapHelper. When scrolling stops, TrendingScrollListener posts
 * AutoPlayRunnable, which finds the first fully visible item. If that item is the current card and
 * has ended, it replays it; otherwise it stops the old card through setCurrentPosition with a null
 * player and starts the new one with its player. Assigning currentHolder runs the "page became
 * current" work: exposure and play tracking, load-more, page and insert callbacks. boundHolders
 * lets follow, collect, logout and 403 updates reach cards on screen. Items whose oneId is
 * "preference" use their own view type and are dropped once the page after them starts.
 */
package app.telranix

import com.torrerex.storyline.biz_account.util.AccountManager
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.SimpleItemAnimator
import app.autooff.SleepTimer
import app.bottomnav.BottomNavCallback
import app.collect.CollectAndHistoryManager
import app.config.RemoteConfigManager
import trending.view.DisplayModeSetting
import trending.view.PreferenceHolder
import app.repository.IdleTracker
import app.res2.LayoutRes
import app.series.ClarityHelper
import app.series.SeriesListManager
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.dependencies.utils.MilliStopwatch
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.pay.PayViewModel
import com.torrerex.storyline.biz_mainpage.trending.view.ImmersiveVideoCard
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import drama.detail.DramaDetailBottomSheetManager
import festival.FestivalManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import androidx.recyclerview.widget.LinearLayoutManager
import app.series.PlaySpeedManager
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import com.torrerex.storyline.biz_video.ktx.awaitPlaying
import com.torrerex.storyline.base_data.video.entity.FeedbackItem
import feed.PlayRecordCallback

/**
 * The adapter is its own CoroutineScope, so every bare launch below uses the main-thread scope.
 * dataList is the caller's own list, and removeItem, setCurrentPosition and onLogout change it in
 * place.
 */
class ImmersivePageAdapter(
    val dataList: MutableList<ShortVideoVO>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    // 缓冲埋点时间戳
    private var bufferStartTime = 0L

    // 加载回调
    var loadMoreCallback: LoadMoreListener? = null

    /** Asks for login from a card (its tap on a login-only control). */
    interface IOnCheckLoginListener {
        fun loginSafely()
    }

    /**
     * Set only in onAttachedToRecyclerView; until then playNext, resetPlayback and
     * toggleNestedScrolling do nothing.
     */
    private var recyclerView: RecyclerView? = null

    // 支付
    var payViewModel: PayViewModel? = null

    /**
     * Created on first use by getOrCreateLoadingView; while it is null, isSheetShowing reads
     * false.
     */
    var loadingView: SeriesListManager? = null
        private set

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    fun getOrCreateLoadingView(context: Context): SeriesListManager {
        var view = loadingView
        if (view == null) {
            view = SeriesListManager(context)
            loadingView = view
        }
        return view
    }

    var endReached = false
    /**
     * Handed to each card through setTrendingPosition at bind time, so a change only reaches cards
     * bound afterwards.
     */
    private var playMode = 0

    fun setPlayMode(mode: Int) {
        playMode = mode
    }

    /**
     * Passed to each video card through setLikeCallback when it is bound; cards bound before a
     * change keep the old callback.
     */
    private var progressReporter: PlayRecordCallback? = null
    fun setPlayRecordCallback(callback: PlayRecordCallback?) {
        progressReporter = callback
    }

    /**
     * Called while the feed settles after a fling, with the last visible position.
     */
    var onItemSelectedListener: ((Int) -> Unit)? = null
    /** Told the position of an item (the preference card) just before the feed drops it. */
    var onItemRemoved: ((Int) -> Unit)? = null
    /**
     * Called from the currentHolder setter; setOnLastViewExposeListener writes this same field, so
     * the two replace each other.
     */
    var onPageChangeListener: ((Int) -> Unit)? = null
    /**
     * Called once a started page is really playing and is not paused for the sheet or a hidden
     * host.
     */
    var onReadyListener: (() -> Unit)? = null
    /**
     * Holds the listener given to setOnFeedbackListener and is passed to each card through
     * setFeedbackCallback at bind time.
     */
    private var onPlayStateListener: ((String, List<FeedbackItem>, Int, (String) -> Unit) -> Unit)? = null
    var onFinishListener: (() -> Unit)? = null
    /**
     * Passed to each card through setPlayStateCallback at bind time.
     */
    var onSpeedChangeListener: ((Float) -> Unit)? = null
    private var category = 0
    /**
     * Read only when a page's playback starts (playStartCoroutine); setting it does not pause a
     * page that is already playing.
     */
    private var isHostHidden = false
    private var onInsertTrigger: ((Int) -> Unit)? = null
    private var onDraggingChanged: ((Boolean) -> Unit)? = null
    private var onPlayPauseClicked: (() -> Unit)? = null

    /** A "not interested" choice on a card: drama, reasons, position and the answer to show. */
    fun setOnFeedbackListener(listener: ((String, List<FeedbackItem>, Int, (String) -> Unit) -> Unit)?) {
        onPlayStateListener = listener
    }

    fun setCategory(category: Int) {
        this.category = category
    }

    /** Told each position that becomes current, so the host knows how far the feed was seen. */
    fun setOnLastViewExposeListener(listener: (Int) -> Unit) {
        onPageChangeListener = listener
    }

    /** Told the position of a current item that allows more videos to be inserted after it. */
    fun setOnInsertTrigger(trigger: (Int) -> Unit) {
        onInsertTrigger = trigger
    }

    fun setOnFirstFrameListener(listener: () -> Unit) {
        onReadyListener = listener
    }

    /** Told when the user starts (true) and stops (false) dragging the feed. */
    fun setOnDraggingChanged(listener: (Boolean) -> Unit) {
        onDraggingChanged = listener
    }

    fun setOnPlayPauseClicked(listener: () -> Unit) {
        onPlayPauseClicked = listener
    }

    /** A card's play/pause tap. */
    fun onPlayPauseClicked() {
        onPlayPauseClicked?.invoke()
    }

    /** While the host hides the feed, a page that starts playing is paused at once. */
    fun setHostHidden(hidden: Boolean) {
        isHostHidden = hidden
    }

    /**
     * Goes through the currentHolder setter, so a bound card with a valid position triggers the
     * same tracking and callbacks as a real page change.
     */
    fun setLastHolder(holder: ImmersiveVideoCard?) {
        currentHolder = holder
    }

    /** The series sheet over the feed: a page that starts playing under it waits paused. */
    private val isSheetShowing: Boolean
        get() = loadingView?.isSheetShowing() == true


    /**
     * Replaced with a new instance each time the adapter is attached to a RecyclerView.
     */
    var touchHelper: DramaDetailBottomSheetManager? = null
        private set

    private var bottomNavCallback: BottomNavCallback? = null

    /**
     * Main.immediate runs launched work at once when the caller is already on the main thread, so
     * holder and list updates stay on that thread; the CoroutineScope factory adds a Job.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate)
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /**
     * The coroutine that waits for playback to begin; stopPlayTracking cancels it, so an old
     * page's pending start cannot fire start tracking after the page changes.
     */
    var playJob: Job? = null
        private set
    /**
     * Only a card whose bindingAdapterPosition lies inside dataList runs the work below; null or
     * an unbound card (position -1) is just stored. Assigning the same card again repeats
     * TrackPlay.prepare and the callbacks, but trackItemExposure skips items already marked
     * exposed.
     */
    var currentHolder: ImmersiveVideoCard? = null
        set(holder) {
            field = holder
            if (holder != null && dataList.size > holder.bindingAdapterPosition && holder.bindingAdapterPosition >= 0) {
                val video = dataList[holder.bindingAdapterPosition]
                trackItemExposure(video, holder.bindingAdapterPosition)

                // item_position is 1-based; a null tag list is sent as an empty string.
                TrackPlay.prepare(
                    mutableMapOf<String, Any?>(
                        "item_chapter" to video.recommendEpisodeNumber, // 视频集数
                        "item_position" to (holder.bindingAdapterPosition + 1), // 当前视频排名展示位置
                        "item_tag" to (video.shortPlayTag?.joinToString(",") ?: ""),
                    ).apply {
                        putAll(video.toTrackParams())
                        put("trace_id", video.traceId)
                        put("traceKv", video.traceKv)
                        put("episode_id", video.recommendEpisodeId)
                    }
                )

                // Asks for more when one of the last three items becomes current, for example
                // positions 17 to 19 of a 20-item list; it fires again for each such page, and the
                // scroll listener asks too.
                if (holder.bindingAdapterPosition >= dataList.size - 3) {
                    loadMoreCallback?.onLoadMore()
                }
                onPageChangeListener?.invoke(holder.bindingAdapterPosition)
                // allowInsert is nullable, so only an explicit true triggers the insert callback.
                if (video.allowInsert == true) {
                    onInsertTrigger?.invoke(holder.bindingAdapterPosition)
                }
            }
        }
    /**
     * Hidden and emptied on every bind, and given to each video card as its root container.
     */
    private var fullscreenContainer: FrameLayout? = null
    /**
     * The player last passed to stopPlayTracking; the identity check there stops a second report
     * for the same player. playStartCoroutine clears it once a new page is playing, so the next
     * stop is reported.
     */
    private var currentPlayer: IMediaPlayer? = null
    var isFirstLoadDone = false
    /**
     * A card is added on every bind and removed once on recycle, so a card rebound without
     * recycling can appear more than once and then gets each update repeatedly.
     */
    val boundHolders: MutableList<ImmersiveVideoCard> = mutableListOf()
    /**
     * Started when playback really begins and reset when the page stops; stopPlayTracking needs
     * more than 3 seconds on it to save a mid-episode position.
     */
    private val playStopwatch = MilliStopwatch()
    private val loadTracker = IdleTracker()
    /**
     * One instance for the adapter's lifetime; onAttachedToRecyclerView removes it before adding
     * it, so re-attaching never registers it twice.
     */
    private val scrollListener = TrendingScrollListener()

    companion object {
        const val PRELOAD_COUNT = 8
    }

    fun setFeedContainer(container: FrameLayout?) {
        fullscreenContainer = container
    }

    fun setCurrentPlayer(player: IMediaPlayer?) {
        currentPlayer = player
    }

    // 403 错误处理
    fun handle403Error(
        itemOneId: String,
        order: Int,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        Log.d("ImmersivePageAdapter", "handle403Error: 开始处理403错误，oneId=$itemOneId, order=$order")
        // The episode fetch runs on the IO dispatcher, and the rest resumes on the main thread,
        // where holders and dataList are touched.
        launch {
            try {
                val clarifyList = withContext(Dispatchers.IO) {
                    fetchEpisodeCoroutine(itemOneId, order)
                }
                Log.d("ImmersivePageAdapter", "handle403Error: 解密成功，更新数据源")

                // 获取当前索引
                val index = currentHolder?.bindingAdapterPosition ?: -1
                val curOneId = currentHolder?.shortVideo?.oneId
                val curOrder = currentHolder?.shortVideo?.recommendEpisodeNumber
                // If the current card still shows the failed drama and episode, its item gets the
                // new clarity list and its player restarts. The early return keeps onSuccess from
                // running twice.
                val foundWithEpisode: ShortVideoVO? = if (curOneId == itemOneId
                    && curOrder == order && index != -1
                ) {
                    Log.d(
                        "ImmersivePageAdapter", "handle403Error: curHolder未改变，直接更新视频URL并刷新播放器"
                    )
                    currentHolder?.shortVideo?.videoClarityList = clarifyList

                    currentHolder?.refreshPlayer()

                    onSuccess()
                    return@launch
                } else {
                    Log.d(
                        "ImmersivePageAdapter",
                        "handle403Error: curHolder已改变，仅更新数据源，位置=$index, oneId=$curOneId, order=$curOrder"
                    )
                    // Only the first matching item gets the new list; each bound card showing the
                    // same drama and episode is then switched to that item.
                    val found: ShortVideoVO? = dataList.find {
                        it.oneId == itemOneId && it.recommendEpisodeNumber == order
                    }
                    found?.videoClarityList = clarifyList

                    // 更新可见 holders
                    if (found != null) {
                        boundHolders.forEach { holder ->
                            if (holder.shortVideo?.oneId != itemOneId) return@forEach  // 不是同剧，跳过
                            if (holder.shortVideo?.recommendEpisodeNumber != order) return@forEach

                            holder.setShortVideo(found)
                            val episodeNumber = curOrder
                            // For example, with the current card on episode 4, a failure for
                            // episode 5 refreshes matching cards with false, as a preload of the
                            // next episode. Any other order, such as 7, or an unknown current
                            // episode releases their players and surfaces.
                            when {
                                // 下一集预加载
                                episodeNumber != null && episodeNumber + 1 == order -> {
                                    holder.refreshPlayer(false)
                                }

                                else -> {
                                    // 不是当前剧集，销毁播放器
                                    holder.releasePlayerAndSurface()
                                }

                            }
                        }
                    }
                    found
                }

                // Reached only when the current card had changed; no item with that oneId and
                // order means onError, even though the fetch succeeded.
                if (foundWithEpisode == null) {
                    // 明确包含目标 episodeNumber 的 item 都找不到
                    onError(
                        RuntimeException("数据中没找到当前item。oneId = $itemOneId, order = $order")
                    )
                    return@launch
                }

                onSuccess()

            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * 1. 视频评估打点
     * 2. 上报播放进度
     */
    fun stopPlayTracking(player: IMediaPlayer?, isEnd: Boolean, cause: String = "active_trigger") {
        // Returns at once when called again with the same player, null included. currentPlayer is
        // set before reporting, so a later call with that player also returns.
        if (currentPlayer === player) return
        currentPlayer = player

        // With no player, position and duration are 0, so itemPercent is reported as 100.
        val currentPosition = player?.currentPosition ?: 0L
        val duration = player?.duration ?: 0L

        // The clarity name comes from the current card's clarity list and its player's URI.
        val currentClarity: String =
            ClarityHelper.findClarityName(
                currentHolder?.shortVideo?.videoClarityList,
                currentHolder?.currentPlayer?.uri.toString()
            )

        val playbackSpeed = player?.playSpeed ?: 1f

        playJob?.cancel()

        // itemPercent example: 45,000 ms watched of 60,000 gives 75. A position past the end is
        // capped at 100, and a zero duration or zero position reports 100.
        val actionId = TrackPlay.stopPlay(
            resolution = currentClarity,
            playSpeed = playbackSpeed,
            itemChapterLength = duration.toInt(),
            itemPercent = if (duration > 0 && currentPosition > 0)
                ((currentPosition.toFloat() / duration.toFloat()) * 100)
                    .toInt()
                    .coerceAtMost(100)
            else
                100,
            fromSource = cause,
            isHdr = SettingUtils.Setting.isHdrMode(),
            displayMode = DisplayModeSetting.getSavedMode().key
        )
        // 记录活动任务观看
        FestivalManager.recordTaskWatch(
            oneId = currentHolder?.shortVideo?.oneId ?: "",
            time = actionId
        )

        // 上报播放进度
        if ((isEnd || currentPosition > 0 && playStopwatch.duration > 3_000L)) {
            // Saves progress when the page ended (saved as 0) or when it had a position and the
            // stopwatch ran over 3 seconds. For example, 2.5 seconds of watching saves nothing.
            // The stopwatch is reset by the caller afterwards.
            currentHolder?.let {
                it.likeCallback?.onSavePlayPosition(
                    currentHolder?.shortVideo?.oneId ?: "",
                    currentHolder?.shortVideo?.recommendEpisodeNumber ?: 0,
                    if (!isEnd) currentPosition.toInt() else 0
                )
            }
        }
        // 缓冲时间
        reportBuffering()
    }

    /**
     * 1000000 marks the preference card and must match the check in onCreateViewHolder; every
     * other item gets the default type from super.
     */
    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        return if (item.oneId == "preference") {
            1000000
        } else {
            super.getItemViewType(position)
        }
    }

    /**
     * The modulo wraps from the last page to the first; for example, current 9 of 10 scrolls to 0,
     * and no current card (-1) scrolls to 0. The page itself switches later, when the scroll goes
     * idle and the listener runs.
     */
    fun playNext() {
        Log.d("ImmersivePageAdapter", "playNext")
        val currentPosition = currentHolder?.bindingAdapterPosition ?: -1
        val nextPosition = currentPosition + 1
        recyclerView?.let { rv ->
            val safePosition = nextPosition % itemCount
            rv.smoothScrollToPosition(safePosition)
        }
    }

    // 标记缓冲开始时间
    fun markBufferStart() {
        // Wall-clock start, measured and cleared by reportBuffering.
        bufferStartTime = System.currentTimeMillis()
    }

    /**
     * Holds the one removal waiting for the scroll to settle; -1 means none.
     */
    private var pendingRemovePosition = -1

    /**
     * 删除指定位置item并智能滚动
     * @param position 要删除item的位置
     */
    fun removeItem(position: Int) {
        // Removal waits until the feed has smoothly scrolled to a neighbour. For example, in 5
        // items, removing 4 scrolls to 3 first, while removing 2 scrolls to 3 and then drops 2. A
        // lone item has target -1 and is removed at once.
        if (position < 0 || position >= dataList.size) return

        val targetIndex = if (position >= dataList.size - 1) position - 1 else position + 1
        if (targetIndex < 0) {
            dataList.removeAt(position)
            runCatching { notifyItemRemoved(position) }
            return
        }

        // A second call before idle overwrites this, and whichever listener sees idle first
        // removes only the latest position; the other finds -1 and does nothing.
        pendingRemovePosition = position

        // 注册一次性的滚动监听器
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.removeOnScrollListener(this)
                    val pos = pendingRemovePosition
                    // Checked again because the list may have shrunk while scrolling; any
                    // exception from the notify call is swallowed.
                    if (pos in dataList.indices) {
                        pendingRemovePosition = -1
                        dataList.removeAt(pos)
                        runCatching { notifyItemRemoved(pos) }
                    }
                }
            }
        })

        recyclerView?.smoothScrollToPosition(targetIndex)
    }

    fun setBottomNavCallback(callback: BottomNavCallback) {
        Log.d("ImmersivePageAdapter", "setBottomNavCallback: callback = $callback")
        bottomNavCallback = callback
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // Change animations are turned off, then the animator is removed entirely, so inserts and
        // removals snap without animation.
        val animator = recyclerView.itemAnimator
        if (animator is SimpleItemAnimator) {
            animator.setSupportsChangeAnimations(false)
        }
        recyclerView.setItemAnimator(null)
        // SnapHelper.attachToRecyclerView throws if an OnFlingListener is already set, so any
        // earlier one is cleared first.
        recyclerView.setOnFlingListener(null)
        PagerSnapHelper().attachToRecyclerView(recyclerView)

        recyclerView.removeOnScrollListener(scrollListener)
        this.recyclerView?.addOnScrollListener(scrollListener)

        touchHelper = DramaDetailBottomSheetManager(recyclerView.context, true)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.d(
            "ImmersivePageAdapter",
            "onBindViewHolder: , position = $position, holder = $holder"
        )

        // Every bind, including a preference card, hides and empties the fullscreen container.
        this.fullscreenContainer?.visibility = View.GONE
        this.fullscreenContainer?.removeAllViews()

        when (holder) {
            is PreferenceHolder -> {
                holder.bind(this)
            }

            is ImmersiveVideoCard -> {
                boundHolders.add(holder)

                holder.setTrendingPosition(playMode)
                holder.onCheckLoginListener = object : IOnCheckLoginListener {
                    override fun loginSafely() {
                        // Login runs in the adapter's main-thread scope with the card's context.
                        launch { AccountManager.login(holder.itemView.context) }
                    }
                }

                fullscreenContainer?.let { holder.setRootContainer(it) }
                holder.setLikeCallback(progressReporter)
                holder.setPanelCallback { toggleNestedScrolling(it) }
                holder.setStateCallback(bottomNavCallback)
                holder.setSpeedCallback2 { speed ->
                    Log.d(
                        "ImmersivePageAdapter",
                        "onSpeedChangeListener: speed = $speed"
                    )
                }
                holder.setFeedbackCallback(onPlayStateListener)
                holder.setPlayStateCallback(onSpeedChangeListener)

                // The first video card bound becomes current and plays at once, because no idle
                // scroll has happened yet to pick a page; the return skips the preload path.
                if (currentHolder == null) {
                    holder.bindVideo(this, dataList[position], position)
                    currentHolder = holder
                    // 统一抽离收尾与新片启动逻辑
                    setCurrentPosition(position, holder.currentPlayer)
                    return
                }
                // While the first page is current, the card for position 1 is bound with the extra
                // true flag and preloaded; all other cards get a plain bind.
                if (currentHolder?.bindingAdapterPosition == 0 && position == 1) {
                    holder.bindVideo(this, dataList[position], position, true)
                    holder.preloadVideo()
                } else {
                    holder.bindVideo(this, dataList[position], position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The same sentinel view type as getItemViewType; anything else inflates a video card.
        return if (viewType == 1000000) {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes.item_preference, parent, false)
            PreferenceHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes.item_video, parent, false)
            val holder = ImmersiveVideoCard(view)
            Log.d("ImmersivePageAdapter", "onCreateViewHolder: , holder = $holder")
            holder
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Frees the card's player and surface when its view is recycled; remove drops one
        // occurrence only.
        if (holder is ImmersiveVideoCard) {
            holder.releasePlayerAndSurface()
            boundHolders.remove(holder)
        }
    }

    /**
     * Items are changed in place, and items with a null cpId are skipped. Cards are updated
     * through their controller views, not by rebinding.
     */
    fun updateFollowState(targetCpId: Long, follow: Boolean) {
        // 1. 更新dataList中所有匹配的item
        dataList.forEachIndexed { index, item ->
            if (item.cpId != null && item.cpId == targetCpId) {
                if (item.followed != follow) {
                    item.followed = follow
                }
            }
        }

        // 2. 更新boundHolders中所有holder的关注状态
        boundHolders.forEach { holder ->
            holder.getControllerView().updateFollowState(targetCpId, follow)
        }
    }

    fun trackItemExposure(shortVideo: ShortVideoVO?, index: Int) {
        if (shortVideo == null || shortVideo.isExposed) return
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        launch {
            exposeTrackCoroutine(shortVideo, pageInfo, index)
        }
    }

    fun notifyCollectChanged() {
        boundHolders.forEach { holder ->
            val index = holder.bindingAdapterPosition
            if (index < 0 || index >= dataList.size) return@forEach
            val video = dataList[index]

            // Saved values win per field, then the item's own values, then false and 0. For
            // example, saved (null, 12) with collect true shows collected with 12.
            val savedCollect = CollectAndHistoryManager.getCollectInfo(video.oneId)
            val collected = savedCollect.first ?: (video.collect == true)
            val count = savedCollect.second ?: video.collectionCount ?: 0

            holder.setCollected(collected)
            holder.setCollectCount(count)
        }
    }

    /** Picks the page on screen as the current one again and plays it (after a refresh). */
    fun resetPlayback() {
        // Posted so it runs after pending layout. Calling the listener with IDLE also sends
        // onDraggingChanged(false) and the load-more check.
        recyclerView?.post {
            recyclerView?.let { rv ->
                scrollListener.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE)
            }
        }
    }

    /** After logout no drama on the feed shows its brand as followed. */
    fun onLogout() {
        // Items are replaced with copies rather than changed in place, and cards get copies
        // through setShortVideo. The controller view is reset even for cards that were not
        // followed.
        dataList.forEachIndexed { index, item ->
            if (item.followed == true) {
                dataList[index] = item.copy(followed = false)
            }
        }
        boundHolders.forEach { holder ->
            holder.shortVideo?.let { item ->
                if (item.followed == true) {
                    holder.setShortVideo(item.copy(followed = false))
                }
            }
            holder.getControllerView().resetFollowState()
        }
    }

    /**
     * 缓冲上报
     */
    fun reportBuffering() {
        // For example, a start at T and a call at T+250 ms reports 250, while 80 ms reports
        // nothing. The time is cleared in every case, so a second call without markBufferStart
        // reports nothing.
        if (bufferStartTime > 0) {
            Log.i("ImmersivePageAdapter", "buff-interval ${System.currentTimeMillis() - bufferStartTime}")
            val bufferTime = System.currentTimeMillis() - bufferStartTime

            // 缓冲超过100ms才上报
            if (bufferTime > 100L) {
                launch {
                    lagTrackCoroutine(bufferTime)
                }
            }
        }
        // 重置缓冲时间
        bufferStartTime = 0
    }

    /**
     * Makes [position] the playing page with [holder]'s player, or, with no player, stops the
     * current page and reports how far it was watched.
     */
    fun setCurrentPosition(position: Int, holder: Player?) {
        // A non-null player starts the page; null stops the current card.
        if (holder != null) {
            // When a preference card sits just before this page, it is removed and the method
            // returns without playing. The posted reset clears currentHolder and reruns the idle
            // check, so the page, now one position lower, is started again.
            if (position > 0 && dataList[position - 1].oneId == "preference") {
                dataList.removeAt(position - 1)
                recyclerView?.post {
                    runCatching { notifyItemRemoved(position - 1) }
                }

                recyclerView?.post {
                    currentHolder = null
                    resetPlayback()
                }

                return
            }

            // runBlocking blocks the calling (main) thread until the history lookup returns. It
            // reads currentHolder's video, which both callers set to the card being started before
            // calling.
            if (currentHolder?.isPendingResume != true) {
                val lastWatchingEpisode = runBlocking {
                    getResumePositionCoroutine(currentHolder?.shortVideo?.oneId ?: "", currentHolder?.shortVideo?.recommendEpisodeNumber?: 1)
                }

                // With a 60,000 ms duration: a saved 59,500 is within a second of the end, so play
                // starts at 0. A saved 30,000 with the player at 2,000 seeks to 30,000. No saved
                // position with the player at 59,800 also restarts at 0. Otherwise the position is
                // kept.
                if (
                    lastWatchingEpisode > 0 &&
                    holder.duration > 0 &&
                    abs(holder.duration - lastWatchingEpisode) < 1000
                ) {
                    holder.seekTo(0)
                    currentHolder?.getControllerView()?.updateProgress(0L)
                } else if (
                    lastWatchingEpisode > 0 &&
                    lastWatchingEpisode < holder.duration &&
                    abs(lastWatchingEpisode - (holder.currentPosition)) > 1000
                ) {
                    holder.seekTo(lastWatchingEpisode.toInt())
                    currentHolder?.getControllerView()?.updateProgress(lastWatchingEpisode)
                } else if (abs(holder.duration - holder.currentPosition) < 1000) {
                    holder.seekTo(0)
                    currentHolder?.getControllerView()?.updateProgress(0L)
                }
            }

            // 设置音量并开始播放
            holder.setVolumeGain(RemoteConfigManager.volumeGain)
            // The gain comes from remote config, and play is called before start tracking is
            // launched.
            holder.play()
            // 开始播放埋点
            playJob = launch {
                playStartCoroutine(holder)
            }

            currentHolder?.onPlayStarted()

            // 检查定时关闭播放
            if (SleepTimer.isEpisodeEnd) {
                SleepTimer.onTimeUpCallback?.invoke()
                SleepTimer.cancelTimer()
            }
        } else {
            // The page counts as ended within 100 ms of its duration, which chooses the "autoplay"
            // cause. With no player both values are 0, so it also counts as ended.
            val isEnd = abs((currentHolder?.currentPlayer?.currentPosition
                ?: 0L) - (currentHolder?.currentPlayer?.duration ?: 0L)) < 100
            stopPlayTracking(
                currentHolder?.currentPlayer, isEnd,
                cause = if (isEnd) "autoplay" else "active_trigger",
            )

            // The old card is only paused; its player is freed when the view is recycled.
            currentHolder?.currentPlayer?.pause()

            currentHolder?.onPlayStopped()
            playStopwatch.reset()
        }
    }

    /**
     * Given to each card as its panel callback; disabling also stops a scroll in progress.
     */
    fun toggleNestedScrolling(enabled: Boolean) {
        recyclerView?.setNestedScrollingEnabled(enabled)
        if (!enabled) {
            recyclerView?.stopScroll()
        }
    }

    /** 上报播放卡顿埋点 */
    private suspend fun lagTrackCoroutine(duration: Long) = OneTrackAnalytics.lastPageInfo().let { pageInfo ->
        val itemVo = currentHolder?.shortVideo
        // All fields come from the current card when the coroutine runs; is_full_screen is always
        // false, and item_chapter is "" with no card.
        mutableMapOf<String, Any?>().also { map ->
            map["duration"] = duration
            itemVo?.toTrackParams()?.let { param->
                map.putAll(param)
            }
            map["resolution"] = ClarityHelper.findClarityName(currentHolder?.shortVideo?.videoClarityList, currentHolder?.currentPlayer?.uri.toString())
            map["page"] = pageInfo?.get("page")
            map["play_speed"] = PlaySpeedManager.getSpeed()
            map["HD_play"] = SettingUtils.Setting.isHdrMode()
            map["is_in_pip_mode"] = PipService.isRunning()
            map["is_full_screen"] = false
            map["item_chapter"] = currentHolder?.shortVideo?.recommendEpisodeNumber ?: ""
        }.run {
            OneTrackAnalytics.track("content_item_video_lag", this)
        }
    }


    /**
     * 等待播放器开始播放后，启动计时、上报与播放回调。
     */
    private suspend fun playStartCoroutine(player: Player) {
        // If awaitPlaying returns false, nothing here runs. Under the sheet or a hidden host, the
        // card is paused, and neither the stopwatch nor start tracking begins. In both branches
        // currentPlayer is cleared and old renderers are released.
        if (player.awaitPlaying()) {
            // 弹层显示时暂停当前卡片
            if (isSheetShowing || isHostHidden) {
                currentHolder?.pauseForSheet()
            } else {
                onReadyListener?.invoke()
                playStopwatch.start()
                // 埋点相关打点
                TrackPlay.startPlay(displayMode = DisplayModeSetting.getSavedMode().key)
            }
            currentPlayer = null
            // 释放前一个 renderer
            currentHolder?.releaseOldRenders()
        }
    }

    /**
     * 请求指定剧集的数据。
     */
    private suspend fun fetchEpisodeCoroutine(videoSeriesId: String, episodeIndex: Int) =
        loadTracker.handle403Error(videoSeriesId, episodeIndex, IdUtils.getDeviceId(), "")

    /**
     * 读取播放历史中该集的播放进度。
     */
    private suspend fun getResumePositionCoroutine(videoSeriesId: String, episodeIndex: Int): Long {
        // No history or no entry for the episode gives 0, which setCurrentPosition treats as no
        // saved position.
        return CollectAndHistoryManager.loadPlayHistory(videoSeriesId)?.positionMap?.get(episodeIndex) ?: 0L
    }

    /**
     * 曝光回调：当条目进入可视状态时触发。
     */
    private suspend fun exposeTrackCoroutine(itemVo: ShortVideoVO, pageInfo: Map<String, Any?>?, pos: Int) {
        // The same params go to CollectAndHistoryManager. Positions are sent 1-based, and main_tab
        // repeats page.
        val params = itemVo.toTrackParams()
        CollectAndHistoryManager.setParams(params)
        OneTrackAnalytics.track(
            "content_item_expose", mutableMapOf<String, Any?>(
            "page" to pageInfo?.get("page"), "from_page" to pageInfo?.get("from_page"),
            "main_tab" to pageInfo?.get("page"), "item_position" to pos + 1, "item_chapter" to itemVo.recommendEpisodeNumber
        ).apply {
            putAll(params ?: mapOf<String, Any>())
        })
        // Marked only after tracking, and trackItemExposure skips marked items, so each item
        // object is exposed once.
        itemVo.isExposed = true
    }

    /**
     * RecyclerView 滚动监听：
     * - 停止滚动后通过 Runnable 检测可见项；
     * - 惯性滚动时计算可见区间并准备 Holder 的播放器；
     * - 依据“当前项位置 vs 列表尾部 3 项”判断是否需要拉取更多。
     */
    inner class TrendingScrollListener : RecyclerView.OnScrollListener() {
        /** 自动播放检测 Runnable：单实例复用，避免频繁创建 */
        val checkPlayTask = AutoPlayRunnable()
        /** RecyclerView 引用：在 onScrollStateChanged 捕获，供 Runnable 使用 */
        private var recyclerView: RecyclerView? = null
        /** 最近一次确定的可见起始索引 */
        private var visiblePosition = -1

        /**
         * Dragging marks the source as a user action; settling prepares visible cards; idle picks
         * the page to play.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    TrackPlay.updateSource("active_trigger")
                    onDraggingChanged?.invoke(true)
                }

                // Prepares players of every visible card before the fling stops, so the next page
                // can start quickly; the last visible position goes to onItemSelectedListener.
                RecyclerView.SCROLL_STATE_SETTLING -> {
                    (recyclerView.layoutManager as? LinearLayoutManager)?.let { layout ->
                        val first = layout.findFirstVisibleItemPosition()
                        val last = layout.findLastVisibleItemPosition()
                        for (i in first..last) {
                            layout.findViewByPosition(i)?.let { (recyclerView.getChildViewHolder(it) as? ImmersiveVideoCard)?.preparePlayer() }
                        }
                        onItemSelectedListener?.invoke(last)
                    }
                }

                RecyclerView.SCROLL_STATE_IDLE -> {
                    onDraggingChanged?.invoke(false)
                    // 停止后触发一轮可见项判断
                    this.recyclerView = recyclerView
                    // Posted rather than run directly so the check sees the settled layout; the
                    // same runnable object is reused.
                    recyclerView.post(checkPlayTask)
                }
            }
            // 加载更多：当前项接近列表尾部 3 条时触发
            if ((currentHolder?.bindingAdapterPosition ?: 0) >= dataList.size - 3) {
                loadMoreCallback?.onLoadMore()
            }
        }

        /**
         * 检查可播放项：
         * - 结合 LayoutManager 找出可见首项；
         * - 若当前已是可见项且已播放结束，则回到开头重新播放；若换页则绑定当前 holder。
         */
        inner class AutoPlayRunnable : Runnable {
            override fun run() {
                // 先从 layout 获取可见起始索引，若未测量完成延后再试
                val manager = recyclerView?.layoutManager as? LinearLayoutManager
                // -1 means no item is fully visible yet, for example mid-layout, so the check
                // retries every 16 ms until one is.
                visiblePosition = manager?.findFirstCompletelyVisibleItemPosition() ?: -1
                if (visiblePosition < 0) {
                    // 等待下一轮布局
                    recyclerView?.postDelayed(this, 16)
                } else {
                    // Staying on the current page only replays it when it is within 300 ms of the
                    // end and not playing.
                    if (currentHolder != null && visiblePosition == currentHolder!!.bindingAdapterPosition) {
                        // 刚好停留在当前项，播放已结束时从头重播
                        val currentPos = currentHolder?.currentPlayer?.currentPosition ?: 0L
                        val duration = currentHolder?.currentPlayer?.duration ?: 0L
                        val isPlaying = currentHolder?.currentPlayer?.isPlaying ?: false
                        // For example, at 59,800 of 60,000 ms and paused, the progress bar resets
                        // and the card plays from 0.
                        if (duration > 0 && Math.abs(currentPos - duration) < 300 && !isPlaying) {
                            currentHolder?.getControllerView()?.updateProgress(0)
                            //seek回到0
                            currentHolder?.currentPlayer?.seekTo(0)
                            currentHolder?.currentPlayer?.play()
                        }
                    } else {
                        // 需要切换 holder
                        currentHolder?.let { holder ->
                            holder.getControllerView().updateProgress(0)
                            setCurrentPosition(holder.bindingAdapterPosition, null)
                        }
                        boundHolders.forEach { holder ->
                            holder.setAllowAutoPlay(true)
                        }
                        // If no view is found, nothing new starts, while currentHolder still
                        // points at the stopped card.
                        manager?.findViewByPosition(visiblePosition)?.let {
                            // A preference page casts to null, so currentHolder becomes null and
                            // nothing plays.
                            currentHolder = recyclerView?.getChildViewHolder(it) as? ImmersiveVideoCard?
                            currentHolder?.also { holder ->
                                if (holder.currentPlayer == null) {
                                    // 创建播放器
                                    holder.createPlayer()
                                }
                                // The player is created first if the card has none, and is then
                                // started through setCurrentPosition.
                                setCurrentPosition(holder.bindingAdapterPosition, holder.currentPlayer)
                            }
                        }
                    }
                }
            }
        }
    }
}
