/*
 * Pages through short-drama episodes one full-screen card at a time in a snapping RecyclerView,
 * with a single current card that owns playback. The first card bound while none is current
 * becomes current and starts playing. After that, startPlayback starts the current card when given
 * a player and stops it when given null; stopping runs onPlayComplete, which reports stop
 * statistics and the resume position. Episode-sheet positions map to adapter positions by adding
 * viewModel.currentDramaOffset. The cards share attachedHolders, preloadOrder (a recorded position
 * per playOrder) and the requested orientation kept in preventAutoNext. The constructor registers
 * with EventBus, so release must be called to unregister, cancel the coroutine scope and free the
 * cards.
 */
package app.telranix

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.snapshots.SnapshotStateSet
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.downloadcache.VideoDownloadCache
import app.collect.CollectAndHistoryManager
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.pay.PayViewModel
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import com.torrerex.storyline.biz_mainpage.trending.pip.postRefresh
import com.torrerex.storyline.biz_mainpage.trending.pip.PipManager
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import com.torrerex.storyline.biz_mainpage.trending.view.DetailViewHolder
import com.torrerex.storyline.biz_mainpage.trending.viewmodel.VideoDetailModel
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.ktx.awaitPlaying
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import app.series.ClarityHelper
import app.series.PlaySpeedManager
import app.series.SeriesListManager
import trending.view.DisplayModeSetting
import app.repository.VideoDetailCacheManager
import festival.FestivalManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.annotations.NotNull
import app.config.RemoteConfigManager
import app.autooff.SleepTimer
import app.res2.LayoutRes
import app.device.AppHelper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlaybackTracker
import drama.detail.DramaDetailBottomSheetManager
import kotlin.math.abs

/**
 * 短剧详情页适配器
 */

class VideoDetailAdapter(
    val data: MutableList<ShortVideoEpisodeVOEntity>,
    val viewModel: VideoDetailModel,
    val payViewModel: PayViewModel,
    private var fromPosition: Int,
    private var fromItemCard: String,
    private var fromSource: String,
    val targetOneId: String?,
    val scrollOnly: Boolean?,
    val onCenterPress: () -> Unit,
    val onSpeedPress: (Float, Boolean) -> Unit,
    val onVideoChanged: (Int, Int) -> Unit,
) : RecyclerView.Adapter<DetailViewHolder>() {

    /**
     * Handed to every card as it is bound, so all cards attach to one container.
     */
    private var sharedPlayerContainer: FrameLayout? = null
    /**
     * A Window despite its name; clearBackground clears its background drawable.
     */
    private var activity: Window? = null
    /**
     * While true, changeOrientation ignores every request.
     */
    var isLocked: Boolean = false
    /**
     * While false, changeOrientation ignores every request.
     */
    var fullscreenEnabled: Boolean = true
    var isPlayComplete: Boolean = false
    /**
     * Returned by isPreviewing.
     */
    var isForceLandscape: Boolean = false
    /**
     * Set on the first bind when targetOneId is non-empty, and cleared when the start-from tip is
     * tapped.
     */
    var pendingAutoPlay: Boolean = false
    /**
     * The timer that fades out the start-from tip; refreshPendingStart, clearPendingStart, the
     * tip's click and a ReportEvent all cancel it.
     */
    private var autoPlayJob: Job? = null
    /**
     * Set by setStartTime and read once by onExitPip, which resets it to 0 so the same interval is
     * not reported twice.
     */
    private var startTime: Long = 0L
    private var rv: RecyclerView? = null
    /**
     * The wait-for-playing job that startPlayback launches; onPlayComplete cancels it so a stopped
     * card does not seek or hide its cover afterwards.
     */
    var playJob: Job? = null
        private set
    var currentHolder: DetailViewHolder? = null
        private set
    /**
     * Holds the requested ActivityInfo orientation, not a count. It starts at 1, which is
     * SCREEN_ORIENTATION_PORTRAIT.
     */
    var preventAutoNext: Int = 1
        private set
    /**
     * Per oneId, the set of playOrders that startPlayback has started in that drama.
     */
    val clearModeStates = mutableMapOf<String, SnapshotStateSet<Int?>>()
    var itemPosition: Int = 1
    /**
     * playOrder to recorded position in ms. A value above 0 is sought once playback starts and
     * then replaced by 0; a stop removes the entry.
     */
    val preloadOrder = mutableMapOf<Int?, Int?>()
    /**
     * The playOrder on which the start-from tip appears; -1 means no tip is pending.
     */
    private var pendingStartEnd: Int = -1
    /**
     * The 1-based episode the tip offers to jump to; values of 0 or less mean none.
     */
    private var pendingEpisodeIndex: Int = -1
    var oneShortLength: Int = -1
    /**
     * Snapshot state holding the playOrder most recently started, so Compose readers of
     * getClearModeState recompose when it changes.
     */
    private val _tick = mutableStateOf(0)
    /**
     * The oneId played last, used to detect when playback moves into a different drama.
     */
    private var lastDocId: String = ""
    /**
     * oneId to view type, filled on first lookup and never cleared.
     */
    private val viewTypeMap = mutableMapOf<String, Int>()
    /**
     * Cards bound and not yet detached; the bulk pause, refresh, follow and release operations
     * walk only this list.
     */
    val attachedHolders = mutableListOf<DetailViewHolder>()
    private val scrollListener = ScrollExposureListener(this)
    private var currentPlayer: IMediaPlayer? = null
    private var progressReporter: PlayProgressReporter? = null
    /** The host that keeps a card's collects and error-stop positions (DetailViewHolder.setPlaybackHelper). */
    var playbackHelper: ActivityLifecycleObserver? = null
    var episodeSelectorManager: DramaDetailBottomSheetManager? = null
    var coverLoader: SeriesListManager? = null
        private set
    var onStart: (() -> Unit)? = null
    var onNext: (() -> Unit)? = null
    var onRetry: (() -> Unit)? = null
    var onClose: (() -> Unit)? = null
    /**
     * Main.immediate, so a launch from the main thread starts running at once; release cancels it.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main.immediate)
    /**
     * Maps a sheet position to an adapter position: with currentDramaOffset 20, sheet position 3
     * scrolls to item 23.
     */
    private val pageChangeListener: DramaDetailBottomSheetManager.OnEpisodeSelectedListener = object : DramaDetailBottomSheetManager.OnEpisodeSelectedListener {
        override fun onEpisodeSelected(position: Int) {
            TrackPlay.updateSource("active_trigger")
            val pos = viewModel.currentDramaOffset + position
            Log.d("VideoDetailAdapter", "clickHolder: , position = $position, currentPos = $pos, totalEpisodeCount = $oneShortLength, data.size = ${this@VideoDetailAdapter.data.size}")
            rv?.let { r ->
                r.scrollToPosition(pos)
                // 0 is SCROLL_STATE_IDLE; a programmatic scrollToPosition does not move the scroll
                // state through idle, so it is reported by hand.
                scrollListener.onScrollStateChanged(r, 0)
            }
        }
    }

    companion object {}

    init {
        // An empty fromSource falls back to the "active_trigger" source.
        if (fromSource.isNotEmpty()) TrackPlay.updateSource(fromSource) else TrackPlay.updateSource("active_trigger")
        // Needed for the @Subscribe handlers; release unregisters.
        EventBus.getDefault().register(this)
    }

    /**
     * Marks the episode as paid before anything else, so callers that filter on payStatus 2 or
     * showPayTip skip it from then on. An episode that already has clarities reports success at
     * once, and one without a vtoken reports failure. Otherwise the token is decrypted on IO and
     * the result goes to the main thread.
     */
    private fun decryptEach(episode: ShortVideoEpisodeVOEntity, callback: ((Boolean) -> Unit)? = null) {
        episode.showPayTip = false
        episode.payStatus = 3
        if (!episode.videoClarityList.isEmpty()) {
            callback?.invoke(true)
            return
        }
        val token = episode.vtoken
        if (token == null) {
            callback?.invoke(false)
            return
        }
        scope.launch(Dispatchers.IO) {
            try {
                val clarities = payViewModel.decryptAfterPay(token)
                // The callback and the episode update run on Main because they touch views and the
                // list bound to them.
                withContext(Dispatchers.Main, SetClarityListCoroutine(clarities, callback, episode))
            } catch (error: Exception) {
                Log.e("VideoDetailAdapter", "pay decryptEach failed for ${episode.oneId}", error)
                // A failed decrypt still reaches the callback, as failure, on the main thread.
                withContext(Dispatchers.Main, FailureCallbackCoroutine(callback))
            }
        }
    }

    fun setActivity(window: Window) {
        activity = window
    }

    fun setPlayerContainer(container: FrameLayout) {
        sharedPlayerContainer = container
    }

    fun setCurrentPlayer(player: IMediaPlayer?) {
        currentPlayer = player
    }

    fun setProgressReporter(reporter: PlayProgressReporter?) {
        progressReporter = reporter
    }

    fun setPendingStartEnd(value: Int) {
        pendingStartEnd = value
    }

    fun setPendingEpisodeIndex(value: Int) {
        pendingEpisodeIndex = value
    }

    /**
     * The collect state cached in CollectAndHistoryManager takes priority over the entity's own
     * fields, so a change made elsewhere shows on rebind. Only the first bound card (while no card
     * is current) becomes current and starts playing. Rebinding the current card refreshes its
     * episode data in place rather than restarting it.
     */
    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        // The check keeps a rebound card from being listed twice.
        if (holder !in attachedHolders) attachedHolders.add(holder)
        val episode = data[position]
        val totalCount = episode.totalEpisodeCount ?: 0
        val isLastEp = totalCount > 0 && episode.playOrder == totalCount
        val docId = episode.oneId ?: ""
        val posterUrl = episode.vertPoster ?: ""
        val dramaTitle = episode.description ?: ""
        val (cachedCollect, cachedCount) = CollectAndHistoryManager.getCollectInfo(docId)
        val isCollected = cachedCollect ?: (episode.collect == true)
        val collectCount = cachedCount ?: episode.collectionCount
        val aigc = episode.aigc
        Log.d("VideoDetailAdapter", "onBindViewHolder:  pos = $position, isCollect = $isCollected, collectCount = $collectCount, oneId = $episode.oneId, isLastEpisode = $isLastEp, aigc = $aigc")
        sharedPlayerContainer?.let { holder.setContainer(it) }
        holder.bindEpisodeData(episode, docId, episode.title, posterUrl, dramaTitle, episode.shortPlayTag, isLastEp)
        holder.setCollected(isCollected)
        holder.updateCollectCount(collectCount)
        holder.setRecorder(progressReporter)
        holder.setPlaybackHelper(playbackHelper)
        episodeSelectorManager?.setOnEpisodeSelectedListener(pageChangeListener)
        Log.d("VideoDetailAdapter", "onBindViewHolder: , position = $position, holder = $holder")
        updateHolderClearMode(holder)
        // A card bound again for reloading hides its cover at once.
        if (holder.isReload) holder.showCoverImage(false)
        if (currentHolder == null) {
            bindCurrentHolder(holder)
            startPlayback(position, holder.currentPlayer)
            // -1 stands for no previous position, because this is the first card to play.
            onVideoChanged(-1, position)
            if (targetOneId != null && targetOneId.isNotEmpty()) pendingAutoPlay = true else return
        } else if (holder == currentHolder) {
            holder.bind(episode)
            holder.controllerView.setEpisodeData(episode)
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes.item_video, parent, false)
        val holder = DetailViewHolder(view, this@VideoDetailAdapter)
        Log.d("VideoDetailAdapter", "onCreateViewHolder: , holder = $holder")
        return holder
    }

    override fun onViewDetachedFromWindow(holder: DetailViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onDetach()
        // The playing card keeps its player until the page change has recorded where it stopped
        // (its onPlayComplete lets the player go then).
        if (holder != currentHolder) holder.cleanup()
        // Dropping it here keeps pause, follow and collect updates off views that are no longer
        // shown.
        attachedHolders.remove(holder)
    }

    // Each drama gets its own view type so holders are not reused across dramas
    override fun getItemViewType(position: Int): Int {
        // A null oneId shares type 0. Otherwise the value, from 0 to 999, is computed on first
        // sight of the id and reused, so every episode of one drama gets the same type.
        val id = data[position].oneId
        return when {
            id == null -> 0
            else -> viewTypeMap.getOrPut(id) { (System.currentTimeMillis() % 1000).toInt() }
        }
    }

    /**
     * 播放第一集
     */

    fun playFirst() {
        // The offset is the adapter index of the drama's first episode, and sheet position 0 is
        // that same episode.
        Log.d("VideoDetailAdapter", "playFirst")
        scrollToPosition(viewModel.currentDramaOffset)
        episodeSelectorManager?.updateSelectedPosition(0)
    }

    /**
     * Advances by one card, wrapping at computeNextIndex. With the drama at items 3 to 6 in
     * landscape, a card at 6 gives (6 + 1) % 7 = 0, and the first index of the drama, 3, is used
     * in place of 0. Without PiP or landscape the modulus is data.size, so the last card wraps to
     * item 0.
     */
    fun playNext() {
        Log.d("VideoDetailAdapter", "playNext")
        // The finished state is cleared before the scroll, so the card does not show as complete
        // if it is bound again.
        currentHolder?.clearComplete()
        val wrapped = (((currentHolder?.bindingAdapterPosition ?: -1) + 1) % computeNextIndex())
        val next = if (wrapped == 0 && (PipService.isRunning() || isAutoRotateMode())) data.indexOfFirst { it.oneId == currentHolder?.currentEpisode?.oneId }.coerceAtLeast(0) else wrapped
        rv?.smoothScrollToPosition(next)
    }

    fun setStartTime() {
        startTime = System.currentTimeMillis()
    }

    /**
     * A false argument leaves every card as it is.
     */
    fun pauseAllHolders(global: Boolean) {
        if (!global) return
        for (h in attachedHolders) {
            h.pausePlayback()
        }
    }

    /**
     * Dismisses the pending start-from offer only while the current episode is the one it was
     * shown on; on any other episode the offer is kept.
     */
    fun clearPendingStart() {
        if (pendingEpisodeIndex > 0) {
            val episode = currentHolder?.currentEpisode
            if (episode != null && pendingStartEnd == episode.playOrder) {
                pendingEpisodeIndex = -1
                pendingStartEnd = -1
                autoPlayJob?.cancel()
                currentHolder?.controllerView?.binding?.labelStartWatch?.visibility = View.GONE
            }
        }
    }

    /**
     * Creates a single loader on first call and reuses it afterwards; the context passed to later
     * calls is ignored.
     */
    fun getOrCreateCoverLoader(context: Context): SeriesListManager {
        var loader = coverLoader
        if (loader == null) {
            loader = SeriesListManager(context)
            coverLoader = loader
        }
        return loader
    }

    // The cards' calls: speed and long-press callbacks, the sheets they check, the screen's state.
    var pageType: Int = 1
    /**
     * The fields below serve the cards' calls back into the adapter.
     */
    var sourceType: Int = 0
    var onCollect: (() -> Unit)? = null
    private var commentId: String? = null
    private var commentDeleted: Boolean? = null
    /**
     * Keys already sent by trackExposeOnce, kept for the adapter's lifetime.
     */
    private val exposedTracks = mutableSetOf<String>()

    val playbackController: DramaDetailBottomSheetManager? get() = episodeSelectorManager
    val episodeChangeListener: DramaDetailBottomSheetManager? get() = episodeSelectorManager
    val coverSelectionManager: SeriesListManager? get() = coverLoader

    /** The comment the screen opens on, and whether it was deleted (a CommentDeletedEvent sets it too). */
    fun setComment(id: String?, deleted: Boolean?) {
        // Also set to true by the CommentDeletedEvent handler.
        commentId = id
        commentDeleted = deleted
    }

    fun getCommentId(): String? = commentId

    fun isCommentDeleted(): Boolean? = commentDeleted

    fun getSpeedCallback(): (Float, Boolean) -> Unit = onSpeedPress

    fun getSpeedChangeCallback(): (Float, Boolean) -> Unit = onSpeedPress

    fun getSideLongPressAction(): () -> Unit = onCenterPress

    fun collectCallback(): (() -> Unit)? = onCollect

    fun getTrackSource(): String = fromSource

    fun getPageViewModel(): VideoDetailModel = viewModel

    fun getCurrentPanel(): DramaDetailBottomSheetManager? = episodeSelectorManager

    fun getPanelController(): DramaDetailBottomSheetManager? = episodeSelectorManager

    /**
     * True when either the episode sheet or the cover sheet is showing; a missing manager counts
     * as not showing.
     */
    fun isPopupShowing(): Boolean = episodeSelectorManager?.isShowing() == true || coverLoader?.isSheetShowing() == true

    fun isPreviewing(): Boolean = isForceLandscape

    /** True while the screen is in the foreground. */
    fun isPlayerIdle(): Boolean =
        (rv?.context as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true

    /** A card that starts playing keeps playing in the foreground or picture-in-picture, and pauses otherwise. */
    fun shouldResumePlay(): Boolean = isPlayerIdle() || PipService.isRunning()

    fun onControlsShown() = refreshPendingStart()

    fun resumeTracking() = setStartTime()

    fun syncDramaOffset() = syncEpisodePosition()

    fun episodeProgressMap(): MutableMap<Int?, Int?> = preloadOrder

    /** The window's own background is not needed once a card plays. */
    fun clearBackground() {
        // Passing null removes the drawable entirely.
        activity?.setBackgroundDrawable(null)
    }

    /**
     * Sends each trackId and drama pair at most once: the set's add returns false for a repeat. A
     * null dramaId becomes the text "null" in the key, so all null-id calls for one trackId share
     * a single key.
     */
    suspend fun trackExposeOnce(trackId: String, pageName: String, content: String, dramaId: String?) {
        if (!exposedTracks.add("$trackId-$dramaId")) return
        OneTrackAnalytics.track(trackId, mapOf("page" to pageName, "content" to content, "item_id" to dramaId))
    }

    /** If background playback has been started, hands the current card's player and episode to [PlaybackTracker]. */
    fun syncPlayback() {
        // Only when background playback has been requested; the label reads "第N集", with N
        // defaulting to 1.
        if (PlayBackService.isStartRequested()) {
            val episode = currentHolder?.currentEpisode
            PlaybackTracker.setPlayback(currentHolder?.currentPlayer, episode?.title, "第${episode?.playOrder ?: 1}集", episode)
            PlaybackTracker.release?.onRelease()
        }
    }

    /**
     * Detaches and cleans every listed card, current one included, then cancels the scope, so
     * coroutines launched later by this adapter never run. The adapter cannot be reused after
     * this.
     */
    fun release() {
        attachedHolders.forEach { it.onDetach(); it.cleanup() }
        attachedHolders.clear()
        scope.cancel()
        autoPlayJob?.cancel()
        EventBus.getDefault().unregister(this)
        rv?.removeOnScrollListener(scrollListener)
        rv = null
    }

    /**
     * Drops the cached detail for the drama and clears seriesDramaId on its entries in both lists.
     * Because the entities are copied rather than changed in place, every visible card of that
     * drama is bound again with a fresh copy.
     */
    fun reloadDrama(oneId: String) {
        if (oneId.isEmpty()) return
        VideoDetailCacheManager.clearCacheByOneId(oneId)
        data.forEachIndexed { i, e ->
            if (e.oneId == oneId && !e.seriesDramaId.isNullOrEmpty()) data[i] = e.copy(seriesDramaId = null)
        }
        viewModel.allDramaVideoList.forEachIndexed { i, v ->
            if (v.oneId == oneId && !v.seriesDramaId.isNullOrEmpty()) viewModel.allDramaVideoList[i] = v.copy(seriesDramaId = null)
        }
        for (h in attachedHolders) {
            if (h.currentEpisode?.oneId == oneId) h.bind(h.currentEpisode?.copy(seriesDramaId = null))
        }
    }

    /**
     * Jumps without animation and then reports idle, as the sheet listener does.
     */
    fun scrollToPosition(position: Int) {
        rv?.let { r ->
            r.scrollToPosition(position)
            scrollListener.onScrollStateChanged(r, 0)
        }
    }

    /** 同步 BottomSheet 选中位置 */
    fun syncEpisodePosition() {
        // The reverse of the sheet listener's mapping: item 23 with offset 20 selects sheet
        // position 3. With no current card the result is negative.
        val pos = (currentHolder?.bindingAdapterPosition ?: -1) - viewModel.currentDramaOffset
        episodeSelectorManager?.selectEpisode(pos)
    }

    /**
     * Reports the time since setStartTime, if any was set, and always clears the start time.
     */
    fun onExitPip() {
        if (startTime > 0) {
            Log.i("VideoDetailAdapter", "buff-interval ${System.currentTimeMillis() - startTime}")
            val diff = System.currentTimeMillis() - startTime
            scope.launch(block = VideoLagTracker(diff, this))
        }
        startTime = 0
    }

    /**
     * Picks the wrap bound for playNext. While playing in PiP, or while landscape is requested, it
     * returns one past the last index of the current drama. Otherwise, or when that drama is not
     * in the list, it returns data.size. PiP with no current episode also gives data.size.
     */
    fun computeNextIndex(): Int {
        val nextId = if (PipService.isRunning() && currentHolder?.currentPlayer?.isPlaying == true) {
            val curr = currentHolder?.currentEpisode ?: return data.size
            data.indexOfLast { it.oneId == curr.oneId }.takeIf { it != -1 }?.plus(1)
        } else if (preventAutoNext == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || preventAutoNext == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            currentHolder?.currentEpisode?.let { curr ->
                data.indexOfLast { it.oneId == curr.oneId }.takeIf { it != -1 }?.plus(1)
            }
        } else return data.size
        return nextId ?: data.size
    }

    private fun applyPlaySpeed() {
        DataUtils.getInstance().getData("play_speed")
        currentHolder?.let { updateHolderClearMode(it) }
    }

    fun triggerExposureReport() {
        // Exposure is skipped while background or PiP playback is running.
        if (!PlayBackService.isStartRequested() && !PipService.isRunning()) reportExposure(currentHolder?.currentEpisode)
    }

    /**
     * Records the card as current even when it is null. It sends exposure and play-tracking data
     * only when the card's position is within the list. The bounds check guards each data lookup
     * below, since a card without a position reports -1.
     */
    fun bindCurrentHolder(holder: DetailViewHolder?) {
        currentHolder = holder
        if (holder == null) return
        holder.resume()
        val pos = holder.bindingAdapterPosition
        val count = data.size
        if (pos < 0 || pos >= count) return
        if (!PlayBackService.isStartRequested() && !PipService.isRunning()) reportExposure(data[holder.bindingAdapterPosition])
        // Play-tracking is prepared only when background playback is not requested.
        if (!PlayBackService.isStartRequested()) {
            val params: MutableMap<String, @JvmWildcard Any?> = mutableMapOf(
                "item_chapter" to data[holder.bindingAdapterPosition].playOrder,
                "item_position" to itemPosition,
                "from_item_position" to fromPosition,
                "item_tag" to (data[holder.bindingAdapterPosition].shortPlayTag?.joinToString(",") ?: ""),
            )
            if (fromItemCard.isNotEmpty()) params["from_card_id"] = fromItemCard
            viewModel.traceId?.let { if (it.isNotEmpty()) params["trace_id"] = it }
            viewModel.traceKv?.let { if (it.isNotEmpty()) params["traceKv"] = it }
            params.putAll(data[holder.bindingAdapterPosition].toTrackParams())
            params["episode_id"] = data[holder.bindingAdapterPosition].episodeOneId
            TrackPlay.prepare(params)
        }
        // The current item's id and title are written to the DataUtils store for readers outside
        // the adapter.
        DataUtils.getInstance().addData("current_item_docid", data[holder.bindingAdapterPosition].oneId)
        DataUtils.getInstance().addData("current_item_title", data[holder.bindingAdapterPosition].title)
    }

    /**
     * Requests an orientation unless fullscreen is off, the screen is locked, or that orientation
     * is already requested. Square screens record the value but keep their orientation.
     */
    fun changeOrientation(value: Int) {
        if (!fullscreenEnabled || isLocked || preventAutoNext == value) return
        preventAutoNext = value
        currentHolder?.currentPlayer?.play()
        if (!AppHelper.isSquareScreen()) {
            (currentHolder?.itemView?.context as? Activity)?.requestedOrientation = value
        }
        // Returning to portrait resumes the card only when it is playing in the foreground, with
        // neither PiP nor background playback active.
        if (currentHolder?.currentPlayer?.isPlaying == true && !PipService.isRunning() && !PlayBackService.isStartRequested() && value == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            currentHolder?.resume()
        }
        currentHolder?.refreshControls()
    }

    /** The requested orientation, as the controls read it. */
    fun displayMode(): Int = preventAutoNext

    // Landscape or reverse landscape
    fun isAutoRotateMode(): Boolean = (preventAutoNext == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || preventAutoNext == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)

    fun getClearModeState(): Int = _tick.value

    fun setClearModeState(value: Int) { _tick.value = value }

    fun refreshPendingStart() {
        autoPlayJob?.cancel()
        // The tip shows only while the current episode's playOrder equals pendingStartEnd.
        // pendingEpisodeIndex is 1-based, so the scroll target is index - 1 plus the drama offset.
        if (pendingEpisodeIndex > 0) {
            val episode = currentHolder?.currentEpisode
            if (episode != null && pendingStartEnd == episode.playOrder) {
                currentHolder?.controllerView?.binding?.labelStartWatch?.let { tip ->
                    tip.alpha = 1f
                    tip.visibility = View.VISIBLE
                }
                // With pendingEpisodeIndex 5 the text offers episode 5, and a tap with offset 20
                // scrolls to item 24.
                currentHolder?.controllerView?.binding?.tvStartWatch?.text = "从第${pendingEpisodeIndex}集开始看"
                // Tapping consumes the offer, so the tip does not come back on later refreshes.
                currentHolder?.controllerView?.binding?.labelStartWatch?.setOnClickListener {
                    pendingAutoPlay = false
                    autoPlayJob?.cancel()
                    scrollToPosition(viewModel.currentDramaOffset + pendingEpisodeIndex - 1)
                    pendingEpisodeIndex = -1
                    pendingStartEnd = -1
                    currentHolder?.controllerView?.binding?.labelStartWatch?.visibility = View.GONE
                }
                scheduleHidePageTip()
                return
            }
        }
        // Reached when nothing is pending or the current episode is a different one.
        currentHolder?.controllerView?.binding?.labelStartWatch?.visibility = View.GONE
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        rv = recyclerView
        // PagerSnapHelper throws if the RecyclerView already has a fling listener, so any earlier
        // one is cleared before attaching.
        recyclerView.onFlingListener = null
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        // A changed episode (its list grew) rebinds on its own card, which keeps its player; a
        // change animation would hand it to a second card and release the player on the first.
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // Removed first, so attaching again does not register the listener twice.
        recyclerView.removeOnScrollListener(scrollListener)
        rv?.addOnScrollListener(scrollListener)
    }

    fun refreshHolderClearModes(enabled: Boolean) {
        attachedHolders.forEach { updateHolderClearMode(it) }
    }

    /**
     * A null isClearMode counts as off.
     */
    fun updateHolderClearMode(h: DetailViewHolder) {
        val key = viewModel.isClearMode.value == true
        h.toggleClearMode(key)
        if (key) h.setClearModeState() else h.setPageState()
    }

    /**
     * Recovers from a 403 on an episode's video by asking the view model for fresh URLs. Errors
     * from the view model reach onError directly. A success continues on the adapter's main-thread
     * scope, which does not run anything after release.
     */
    fun handle403Error(
        itemOneId: String,
        order: Int,
        onSuccess: () -> Unit,
        onError: (Throwable?) -> Unit
    ) {
        Log.d("VideoDetailAdapter", "handle403Error: 开始处理403错误，oneId=$itemOneId, order=$order, 当前curHolder位置=${currentHolder?.bindingAdapterPosition}")
        viewModel.handle403Error(itemOneId, order,
            { decryptedVideoUrls ->
                Log.d("VideoDetailAdapter", "handle403Error: 解密成功，更新数据源")
                scope.launch(block = Handle403ErrorCoroutine(this@VideoDetailAdapter, itemOneId, order, decryptedVideoUrls, onSuccess, onError))
            },
            onError
        )
    }

    /**
     * Reapplies the cached collect state to visible cards; cards without a valid position are
     * skipped.
     */
    fun refreshCollectState() {
        for (holder in attachedHolders) {
            val pos = holder.bindingAdapterPosition
            if (pos in 0 until data.size) {
                val item = data[pos]
                val id = item.oneId ?: ""
                val (cachedCollect, cachedCount) = CollectAndHistoryManager.getCollectInfo(id)
                holder.setCollected(cachedCollect ?: (item.collect == true))
                holder.updateCollectCount(cachedCount ?: item.collectionCount)
            }
        }
    }

    /**
     * Stores a paid flag keyed by the drama id and pauses every card, then decrypts the current
     * episode first. decryptEach marks it paid at once, so the later filter for locked episodes of
     * the drama skips it, and the remaining locked ones are decrypted one by one.
     */
    fun onPaySuccess(oneId: String) {
        DataUtils.getInstance().addData("play_detail_payed$oneId", true)
        attachedHolders.forEach { it.pausePlayback() }
        currentHolder?.currentEpisode?.let { curr ->
            decryptEach(curr) { success -> if (success) currentHolder?.applyTheme() }
        }
        // Dispatchers.Main (not immediate) posts the block, so it runs after this call returns.
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            Log.i("VideoDetailAdapter", "pay  更新整个数据")
            val payedList = data.filter { it.oneId == oneId && (it.payStatus == 2 || it.showPayTip) }
            payedList.forEach { decryptEach(it) }
            episodeSelectorManager?.resetEpisodeStates()
        }
    }

    /**
     * Records the stopped player before anything else, so a second call for the same player does
     * nothing and stop statistics go out once per player. A locked episode (payStatus 2) is
     * recorded but not reported.
     */
    fun onPlayComplete(player: IMediaPlayer?, isSeeking: Boolean, fromSource: String = "active_trigger") {
        if (currentPlayer != player) {
            currentPlayer = player
            val locked = currentHolder?.currentEpisode
            if (locked != null && locked.payStatus == 2) return
            val currentTime = player?.getCurrentPosition() ?: 0L
            val totalDuration = player?.getDuration() ?: 0L
            val clarity = ClarityHelper.findClarityName(currentHolder?.currentEpisode?.videoClarityList, currentHolder?.currentPlayer?.getUri().toString())
            val speed = player?.getPlaySpeed() ?: 1.0f
            playJob?.cancel()
            val durationInt = totalDuration.toInt()
            // Example: at 30000 of 60000 ms the percent is 50. If either value is 0, it counts as
            // 100.
            val completePercent = if (totalDuration > 0 && currentTime > 0) {
                (currentTime.toFloat() / totalDuration.toFloat() * 100).toInt().coerceAtMost(100)
            } else 100
            // True for any episode after the first of the drama.
            val hasPreviousEpisode = viewModel.currentDramaIndex > 0
            val isPipMode = PipService.isRunning()
            val isHdrEnabled = SettingUtils.Setting.isHdrMode()
            val autoRotate = isAutoRotateMode()
            val currentEpisode = currentHolder?.currentEpisode
            // Downloads are checked only for a logged-in account.
            val isDownloaded = if (currentEpisode != null && AccountManager.isLoginWithBlock()) {
                Media3DownloadManager.isDownloadCompleted(VideoDownloadCache.episodeKey(currentEpisode))
            } else false
            val statistics = TrackPlay.stopPlay(clarity, speed, durationInt, completePercent, fromSource, hasPreviousEpisode, isPipMode, isHdrEnabled, autoRotate, isDownloaded, DisplayModeSetting.getSavedMode().key)
            FestivalManager.recordTaskWatch(currentHolder?.currentEpisode?.oneId ?: "", statistics)
            onExitPip()
            collapseBottomSheet()
            // When isSeeking is true, meaning the episode ran to its end, progress 0 is saved so
            // the next play starts from the beginning. Otherwise the stop position is saved.
            if (isSeeking || currentTime > 0) {
                val reporter = currentHolder?.progressReporter
                if (reporter != null) {
                    val docId = currentHolder?.currentEpisode?.oneId ?: ""
                    val order = currentHolder?.currentEpisode?.playOrder ?: 0
                    reporter.reportProgress(docId, order, if (isSeeking) 0 else currentTime.toInt())
                }
            }
            // Only while the drama starts at item 0, the episode entity is stored under its oneId.
            if (viewModel.currentDramaOffset == 0) DataUtils.getInstance().addData("play_detail_entity${currentHolder?.currentEpisode?.oneId}", currentHolder?.currentEpisode)
        }
    }

    fun collapseBottomSheet() {
        // Uses the same offset mapping as syncEpisodePosition.
        val pos = (currentHolder?.bindingAdapterPosition ?: -1) - viewModel.currentDramaOffset
        episodeSelectorManager?.unselectEpisode(pos)
    }

    /**
     * With a player, starts the current card: it records the episode as started and applies speed,
     * volume gain, the saved history position and mute. It then plays and afterwards seeks to any
     * recorded position. With null, it stops the current card and reports its stop through
     * onPlayComplete.
     */
    fun startPlayback(position: Int, retriever: Player?) {
        if (retriever != null) {
            val docId = currentHolder?.currentEpisode?.oneId ?: ""
            val states = clearModeStates[docId] ?: mutableStateSetOf<Int?>()
            val order = currentHolder?.currentEpisode?.playOrder ?: 1
            setClearModeState(order)
            states.add(getClearModeState())
            clearModeStates[docId] = states

            // Half a second later the start-from tip is shown or hidden for whichever card is
            // current by then.
            ThreadUtils.getMainHandler().postDelayed({ refreshPendingStart() }, 500L)

            applyPlaySpeed()
            retriever.setPlaySpeed(PlaySpeedManager.getSpeed())
            retriever.setVolumeGain(RemoteConfigManager.volumeGain)
            val recorded = preloadOrder[currentHolder?.currentEpisode?.playOrder]

            // Resume from the saved history position unless a position is already recorded
            if (currentHolder?.isPlaybackStarted != true && recorded == null) {
                // The history is loaded synchronously, before play, so the seek happens before the
                // first frame.
                val history = runBlocking { CollectAndHistoryManager.loadPlayHistory(docId) }
                val posMap = history?.positionMap
                if (posMap != null) {
                    val last = currentHolder?.currentEpisode?.playOrder?.let { posMap[it] }
                    if (last != null) {
                        val willSeek = last.toLong()
                        // Example: with a duration of 60000 and a saved 59500, the episode
                        // restarts at 0. With a saved 30000 while at 0, it seeks to 30000. With a
                        // saved 30500 while at 30000, it stays put.
                        if (abs(retriever.getDuration() - willSeek) < 1000L) {
                            retriever.seekTo(0)
                            currentHolder?.controllerView?.updateProgress(0L)
                        } else if (abs(willSeek - retriever.getCurrentPosition()) > 1000L) {
                            retriever.seekTo(willSeek.toInt())
                            currentHolder?.controllerView?.updateProgress(willSeek)
                        }
                    }
                }
            }

            if (SettingUtils.getBoolean("player_mute_switch", false)) {
                retriever.setSoundOn(false)
            }
            retriever.play()
            // The PiP size is set only once both dimensions are known.
            if (retriever.getVideoWidth() > 0 && retriever.getVideoHeight() > 0) {
                PipManager.setSize(retriever.getVideoWidth(), retriever.getVideoHeight())
            }
            playJob = scope.launch {
                // Waits up to 7 seconds. The block then acts only if the current card is actually
                // playing.
                retriever.awaitPlaying(timeoutMs = 7000)
                if (currentHolder?.currentPlayer?.isPlaying == true) {
                    currentHolder?.showCoverImage(false)
                    if (recorded != null && recorded > 0) {
                        retriever.seekTo(recorded)
                        currentHolder?.controllerView?.updateProgress(recorded.toLong())
                    }
                    // Replaced by 0 so that later starts of this episode do not seek back to the
                    // recorded position.
                    preloadOrder[currentHolder?.currentEpisode?.playOrder] = 0
                }
            }
            currentHolder?.restartUpdate()
            if (PipService.isRunning()) {
                postRefresh()
            } else if (PlayBackService.isStartRequested()) {
                syncPlayback()
            }
            // On a change to a different drama (not the first start), an end-of-episode sleep
            // timer is cancelled and PiP is told.
            if (lastDocId.isNotEmpty() && lastDocId != docId) {
                if (SleepTimer.isEpisodeEnd) SleepTimer.cancelTimer()
                if (PipService.isRunning()) PipManager.notifyExpanded()
            }
            lastDocId = docId
        } else {
            // The recorded position is dropped before stopping, so the next start uses the saved
            // history position.
            preloadOrder.remove(currentHolder?.currentEpisode?.playOrder)
            clearPendingStart()
            val position1 = currentHolder?.currentPlayer?.getCurrentPosition() ?: 0L
            val duration = currentHolder?.currentPlayer?.getDuration() ?: 0L
            // Within 100 ms of the end counts as finished: 59950 of 60000 does, and is reported as
            // "autoplay".
            val complete = abs(position1 - duration) < 100L
            onPlayComplete(currentHolder?.currentPlayer, complete, if (complete) "autoplay" else "active_trigger")
            currentHolder?.currentPlayer?.pause()
            currentHolder?.onPlayComplete()
        }
    }

    /**
     * A null scrollOnly still shows the toast; only true suppresses it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentAlreadyDelete(@NotNull event: CommentDeletedEvent) {
        commentDeleted = true
        if (scrollOnly != true) CustomToastUtil.showTop(Utils.getApp(), "该评论不可见")
    }

    /**
     * Hides the start-from tip and stops its fade timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentAreaClick(@NotNull event: ReportEvent) {
        autoPlayJob?.cancel()
        currentHolder?.controllerView?.binding?.labelStartWatch?.visibility = View.GONE
    }

    /**
     * Keeps one timer at a time. After 10 s the tip fades over 300 ms, is hidden, and has its
     * alpha reset to 1 so the next showing is opaque.
     */
    private fun scheduleHidePageTip() {
        autoPlayJob?.cancel()
        autoPlayJob = scope.launch {
            delay(10_000L)
            val btn = currentHolder?.controllerView?.binding?.labelStartWatch
            if (btn != null) {
                btn.animate().alpha(0f).setDuration(300L).withEndAction {
                    btn.visibility = View.GONE
                    btn.alpha = 1f
                }.start()
            }
        }
    }

    fun updateFollowState(brandId: Long, followed: Boolean) {
        // Updates only the entries whose state differs; the cards' own episode objects are updated
        // below as well, and each card's controls refresh for the brand.
        data.forEachIndexed { i, item -> if (item.cpId == brandId && item.followed != followed) data[i].followed = followed }
        attachedHolders.forEach { holder ->
            val ep = holder.currentEpisode
            if (ep != null && ep.cpId == brandId && ep.followed != followed) ep.followed = followed
            holder.controllerView.applyFollowState(brandId, followed)
        }
    }

    /**
     * Skips a null episode or one already marked as exposed.
     */
    private fun reportExposure(ep: ShortVideoEpisodeVOEntity?) {
        if (ep == null || ep.isExposed) return
        scope.launch { exposeTrackCoroutine(ep, this@VideoDetailAdapter) }
    }

}
