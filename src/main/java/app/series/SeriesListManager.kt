/*
 * Manages a bottom sheet that lists the dramas of one series. showSheetFor cancels any earlier
 * request and bumps a generation counter. It then loads the list through RecommendApi into a
 * Compose state list and, once loaded, posts the showing of a BottomSheetDialog whose content is
 * one reused ComposeView. Lifecycle pause and destroy, item taps and explicit calls all close the
 * sheet through dismissSheet, which bumps the same counter so that queued show requests are
 * dropped. Exposure keys and listeners share one lock and are cleared when a new list loads.
 */
package app.series

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.SeriesDramaItem
import com.torrerex.storyline.base_data.video.entity.SeriesDramaListReqData
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.api.drama.RecommendApi
import app.collect.CollectAndHistoryManager
import app.res.Strings
import app.res.Style
import trending.view.SeriesItem
import trending.view.SeriesListSheet
import trending.view.formatSeasonTitle
import trending.view.seriesSheetHeightDp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SeriesListManager(
    private val context: Context,
) {
    companion object {
        private const val TAG = "SeriesListManager"

        /**
         * Tapping the item marked as currently playing only closes the sheet, and items with an
         * empty oneId are ignored. Any other item reports a play, opens PlayDetailActivity from
         * its first episode and then closes the sheet without the animated path.
         */
        @Composable
        private fun SeriesListContent(
            manager: SeriesListManager,
            composeView: ComposeView
        ) {
            val items = manager.seriesItems
            val sheet = manager.sheetDialog
            SeriesListSheet(
                items = items,
                sheet = sheet,
                onItemTapped = remember(manager, composeView) {
                    { item, _ ->
                        if (item.isCurrentlyPlaying) {
                            manager.sheetDialog?.dismiss()
                        } else if (item.oneId.isNotEmpty()) {
                            manager.reportPlay(item)
                            val ctx = composeView.context
                            PlayDetailActivity.startPlayDetail(
                                context = ctx,
                                oneId = item.oneId,
                                playOrder = 1,
                                source = "series_drama",
                            )
                            manager.dismissSheetQuietly()
                        }
                    }
                },
                onItemSecondaryAction = remember(manager) {
                    { item, index -> manager.handleItemClick(item, index) }
                },
                manager = manager,
            )
        }
    }

    /**
     * The Retrofit service is created on first use, so building a manager does not touch the
     * network client.
     */
    private val seriesApiLazy = lazy { RetrofitClient.retrofit.create(RecommendApi::class.java) }
    private val seriesApi get() = seriesApiLazy.value

    /**
     * A snapshot-state list, so writes here (load, collect updates) recompose SeriesListSheet; it
     * is replaced wholesale on each successful load.
     */
    private val seriesItems = mutableStateListOf<SeriesItem>()
    private var sheetDialog: BottomSheetDialog? = null
    private var sheetContentCallback: ((ComposeView, BottomSheetDialog?, () -> Unit) -> Unit)? = null

    /**
     * Compared against each loaded item's oneId to set isCurrentlyPlaying; a null value marks no
     * item as playing.
     */
    private var currentOneId: String? = null

    /**
     * Holds the in-flight load; cancelled by a new show request or a dismiss, and cleared once the
     * load hands off to postShowSheet.
     */
    private var seriesJob: Job? = null

    // Bumped on every show/dismiss so that stale show requests are dropped
    private var generation = 0L
    private var pendingDismiss = false

    /**
     * When the context is not a LifecycleOwner, this is null and most methods below return early
     * because they need its lifecycleScope.
     */
    private val lifecycleOwner: LifecycleOwner? = context as? LifecycleOwner
    /**
     * Pausing or destroying the host closes the sheet; on destroy the observer also unregisters
     * itself so the finished lifecycle no longer references this manager.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            dismissSheet(animated = true)
            owner.lifecycle.removeObserver(this)
        }

        override fun onPause(owner: LifecycleOwner) {
            dismissSheet(animated = true)
        }
    }

    init {
        lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
    }

    /**
     * Dedup keys of exposures already reported since the last clear; guarded by exposureLock
     * together with the listener list.
     */
    private val pendingExposures = mutableListOf<String>()
    private val exposureListeners = mutableListOf<suspend (List<Int>) -> Unit>()
    private val exposureLock = Any()

    /**
     * Created once and reused for every dialog; showSheet detaches it from its previous parent
     * before attaching it again.
     */
    private val composeViewLazy = lazy {
        ComposeView(context).apply {
            setContent {
                SeriesListContent(
                    manager = this@SeriesListManager,
                    composeView = this,
                )
            }
        }
    }
    private val composeView: ComposeView get() = composeViewLazy.value

    fun dismissSheetQuietly() {
        dismissSheet()
    }

    fun dismissSheetAnimated() {
        dismissSheet(animated = true)
    }

    fun isSheetShowing(): Boolean = sheetDialog?.isShowing == true

    fun addListener(listener: suspend (List<Int>) -> Unit) {
        synchronized(exposureLock) {
            exposureListeners.add(listener)
        }
    }

    fun removeListener(listener: suspend (List<Int>) -> Unit) {
        synchronized(exposureLock) {
            exposureListeners.remove(listener)
        }
    }

    /**
     * Each listener is run in its own coroutine on the owner's lifecycleScope, so the lock is held
     * only while launching, not while listeners run.
     */
    fun notifyExposed(exposedItems: List<Int>) {
        val owner = context as? LifecycleOwner ?: return
        synchronized(exposureLock) {
            for (listener in exposureListeners) {
                owner.lifecycleScope.launch {
                    listener(exposedItems)
                }
            }
        }
    }

    fun reportPlay(item: SeriesItem) {
        if (item.oneId.isEmpty()) return
        val owner = context as? LifecycleOwner ?: return
        owner.lifecycleScope.launch {
            LogUtils.dTag(TAG, "reportPlay: oneId=${item.oneId}")
        }
    }

    /**
     * The key joins the index and the oneId, so the same item at the same position is logged only
     * once until clearExposures or a new load empties the set. The key is recorded even when no
     * LifecycleOwner is available to log it.
     */
    fun reportExposure(index: Int, item: SeriesItem) {
        if (item.oneId.isEmpty()) return
        val dedupKey = "$index${item.oneId}"
        synchronized(exposureLock) {
            if (dedupKey in pendingExposures) return
            pendingExposures.add(dedupKey)
        }
        val owner = context as? LifecycleOwner ?: return
        owner.lifecycleScope.launch {
            LogUtils.dTag(TAG, "reportExposure: oneId=${item.oneId}")
        }
    }

    private fun loadSeriesList(
        seriesDramaId: Long?,
        onLoaded: () -> Unit,
        onOffline: () -> Unit,
    ) {
        // A missing or non-numeric series id empties the list and calls neither callback, so no
        // sheet is shown.
        if (seriesDramaId == null) {
            seriesItems.clear()
            return
        }
        val owner = context as? LifecycleOwner ?: return
        seriesJob = owner.lifecycleScope.launch {
            try {
                val userInfo = AccountManager.getUserInfo()
                // Without a signed-in user, the request is sent with userId 0.
                val userId = userInfo?.userId ?: 0L
                val reqData = SeriesDramaListReqData(seriesDramaId = seriesDramaId, userId = userId)
                val response = seriesApi.requestSeriesDramaList(reqData)
                val dramaList = response.data
                // A non-200 code or null data is only logged; the old items stay and no callback
                // runs.
                if (response.code != 200 || dramaList == null) {
                    LogUtils.eTag(TAG, "requestSeriesList failed: code=${response.code}, msg=${response.msg}")
                    return@launch
                }
                val oneIds = dramaList.mapNotNull { it.oneId }
                    .filter { it.isNotEmpty() }
                // Follow state is looked up per non-empty oneId; toSeriesItem prefers it over the
                // server's collect flag.
                val followingMap: Map<String, Boolean> = oneIds.associateWith { oneId ->
                    CollectAndHistoryManager.isFollowing(oneId)
                }
                // Listeners are dropped along with exposure keys, so callers must register again
                // after each successful load.
                clearExposuresAndListeners()
                seriesItems.clear()
                seriesItems.addAll(
                    dramaList.map { item -> toSeriesItem(item, followingMap) },
                )

                // An empty result is treated as the series being taken offline: the user gets a
                // toast and onOffline runs instead of showing the sheet.
                if (seriesItems.isEmpty()) {
                    LogUtils.wTag(TAG, "requestSeriesList: 列表为空，系列已下线 seriesDramaId=$seriesDramaId")
                    CustomToastUtil.showTop(context, Strings.series_offline)
                    onOffline()
                    return@launch
                }

                onLoaded()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LogUtils.eTag(TAG, "requestSeriesList error", e)
            }
        }
    }

    fun showSheetFor(
        seriesDramaId: String?,
        oneId: String? = null,
        anchorPercent: Float = 0.85f,
        onOffsetChange: (offsetPx: Int) -> Unit = {},
        onShown: () -> Unit = {},
        onDismiss: () -> Unit = {},
        contentCallback: ((composeView: ComposeView, sheetDialog: BottomSheetDialog?, dismiss: () -> Unit) -> Unit)? = null,
        onSeriesOffline: () -> Unit = {},
    ) {
        // The generation is captured before loading, so that a later show or dismiss makes this
        // request stale by the time postShowSheet runs.
        val capturedGeneration = cancelAndBumpGeneration()
        sheetContentCallback = contentCallback
        // An open sheet is closed directly here; its own dismiss listener still fires the earlier
        // caller's onDismiss and resets that caller's offset to 0.
        if (sheetDialog?.isShowing == true) {
            sheetDialog?.dismiss()
        }
        clearExposures()
        // For example, "123" becomes 123L, while "abc" or null becomes null and leads to the
        // empty-list path in loadSeriesList.
        val numericId = seriesDramaId?.toLongOrNull()
        currentOneId = oneId
        loadSeriesList(numericId, { postShowSheet(capturedGeneration, anchorPercent, onOffsetChange, onShown, onDismiss) }, onSeriesOffline)
    }

    private fun cancelAndBumpGeneration(): Long {
        seriesJob?.cancel()
        seriesJob = null
        generation++
        return generation
    }

    /**
     * If the oneId is missing from followingMap (an empty id), isCollected falls back to collect
     * == true. A null oneId is never marked as playing, even when currentOneId is also null.
     */
    private fun toSeriesItem(item: SeriesDramaItem, followingMap: Map<String, Boolean>): SeriesItem {
        val oneId = item.oneId.orEmpty()
        return SeriesItem(
            oneId = oneId,
            title = item.title,
            vertPoster = item.vertPoster,
            description = item.description,
            rankTag = item.rankTag,
            collectCount = item.collectCount,
            isCollected = followingMap[oneId] ?: (item.collect == true),
            seasonTitle = formatSeasonTitle(item.seriesNum),
            isCurrentlyPlaying = item.oneId != null && item.oneId == currentOneId,
        )
    }

    private fun handleItemClick(item: SeriesItem, index: Int) {
        if (item.oneId.isEmpty()) return
        val owner = context as? LifecycleOwner ?: return
        owner.lifecycleScope.launch {
            LogUtils.dTag(TAG, "handleItemClick: index=$index, oneId=${item.oneId}")
        }
    }

    /**
     * Ignores repeats that would not change the state. A server count wins; otherwise the local
     * count moves by one and never drops below zero. For example, 5 becomes 6 on collect, and a
     * null count becomes 0 on uncollect.
     */
    fun updateCollectState(oneId: String, isCollected: Boolean, serverCollectCount: Int?) {
        if (oneId.isEmpty() || seriesItems.isEmpty()) return
        val index = seriesItems.indexOfFirst { it.oneId == oneId }
        if (index < 0) return
        val item = seriesItems[index]
        if (item.isCollected == isCollected) return
        val newCount = serverCollectCount
            ?: ((item.collectCount ?: 0) + if (isCollected) 1 else -1).coerceAtLeast(0)
        seriesItems[index] = item.copy(
            isCollected = isCollected,
            collectCount = newCount,
        )
    }

    private fun clearExposuresAndListeners() {
        synchronized(exposureLock) {
            pendingExposures.clear()
            exposureListeners.clear()
        }
    }

    private fun clearExposures() {
        synchronized(exposureLock) {
            pendingExposures.clear()
        }
    }

    /**
     * Showing requires a live, resumed, focused activity that is in portrait both by configuration
     * and by requested orientation; any failed check makes the caller skip silently.
     */
    private fun canShowSheet(activity: Activity): Boolean {
        val owner = activity as? LifecycleOwner ?: return false
        val isLandscape = activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        return !activity.isFinishing
                && !activity.isDestroyed
                && activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                && !isLandscape
                && owner.lifecycle.currentState == Lifecycle.State.RESUMED
                && activity.window.decorView.hasWindowFocus()
    }

    private fun showSheet(
        screenHeightPx: Float,
        onOffsetChange: (offsetPx: Int) -> Unit,
        onShown: () -> Unit,
        onDismiss: () -> Unit,
    ) {
        val activity = context as? Activity ?: run {
            LogUtils.eTag(TAG, "showSheet: context is not an Activity")
            return
        }
        if (!canShowSheet(activity)) return

        val dialog = BottomSheetDialog(activity, Style.BottomSheetDialog)

        (composeView.parent as? ViewGroup)?.removeView(composeView)
        dialog.setContentView(composeView)

        val behavior = dialog.behavior
        behavior.isHideable = true
        // The sheet opens fully expanded and, with skipCollapsed, a downward drag hides it instead
        // of stopping at a collapsed height.
        behavior.skipCollapsed = true

        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        // The sheet height in pixels is scaled by the factor passed in as screenHeightPx, which is
        // anchorPercent from showSheetFor. For example, 1000 px at 0.85 gives an offset of -850.
        fun offsetFromHeight(contentHeightPx: Int): Int =
            -(contentHeightPx * screenHeightPx).toInt()

        dialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {}
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                onOffsetChange(offsetFromHeight(bottomSheet.height))
            }
        })

        // The activity behind is not dimmed while the sheet is open.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        dialog.setOnShowListener { }
        // Whatever closes the dialog, the caller's offset is reset to 0 before onDismiss.
        dialog.setOnDismissListener {
            onOffsetChange(0)
            onDismiss()
        }

        sheetDialog = dialog
        dialog.show()
        pendingDismiss = false
        onShown()
        // The first offset is estimated from the item count before layout. For example, if
        // seriesSheetHeightDp gave 400 dp at density 2.5, the height would be 1000 px and the
        // offset -850 at the default 0.85.
        onOffsetChange(offsetFromHeight((seriesSheetHeightDp(seriesItems.size) * activity.resources.displayMetrics.density).toInt()))
    }

    private fun postShowSheet(
        capturedGeneration: Long,
        screenHeightPx: Float,
        onOffsetChange: (offsetPx: Int) -> Unit,
        onShown: () -> Unit,
        onDismiss: () -> Unit,
    ) {
        val activity = context as? Activity ?: return
        // This runs from inside the finished load coroutine, so the job reference is dropped
        // rather than cancelled.
        seriesJob = null
        // Showing is deferred to the decor view's message queue. The generation and canShowSheet
        // are checked again when the post runs, since a dismiss, a new request or a pause may have
        // happened in between.
        activity.window.decorView.post {
            if (capturedGeneration != generation || !canShowSheet(activity)) return@post
            showSheet(screenHeightPx, onOffsetChange, onShown, onDismiss)
        }
    }

    private fun dismissSheet(animated: Boolean = false) {
        // The bump invalidates any posted show request even when no dialog exists yet.
        generation++
        seriesJob?.cancel()
        seriesJob = null
        val dialog = sheetDialog ?: return
        if (animated) {
            dialog.dismissWithAnimation = false
            dialog.window?.setWindowAnimations(0)
        }
        dialog.dismiss()
        // The field is cleared after dismiss, so isSheetShowing reports false and a second call
        // returns early.
        sheetDialog = null
    }
}
