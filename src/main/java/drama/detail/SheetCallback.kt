/*
 * Drives a bottom sheet of related dramas for a detail page. show() wraps one lazily built
 * ComposeView in a new BottomSheetDialog and starts load() once the dialog is on screen. load()
 * collects recommendations for the current oneId into hotDramas, and sets loading and empty, which
 * the sheet reads as Compose state. When scrolling stops, dramas not yet reported go to the
 * registered listeners, and items records what was already sent. The context must be an Activity
 * that is also a LifecycleOwner, because show, load and notifyExposed cast it to those types.
 */
package drama.detail

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.repository.DetailRecommendRepository
import app.res.Style
import drama.detail.ui.RelatedHotDramaSheet
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class SheetCallback(private val context: Context) {

    private val source = DetailRecommendRepository()
    var dialog: BottomSheetDialog? = null
    val hotDramas = mutableStateListOf<RecommendShortVideoVO>()
    val loading = mutableStateOf(false)
    val empty = mutableStateOf(false)
    private var oneId = ""
    /**
     * oneId of the last fetch that gave a non-empty list; load() uses it with hotDramas to skip
     * fetching again.
     */
    private var loadedOneId = ""
    /**
     * oneId of the newest fetch started; load() pairs it with loading to avoid a second fetch for
     * the same id.
     */
    private var fetchingOneId = ""
    private var loadJob: Job? = null
    /**
     * Peek height given to show(); the sheet receives it as maxHeight.
     */
    private val offset = mutableStateOf(0)
    /**
     * Dramas already passed to listeners since the last clear; onScrollStop filters against it so
     * each drama is reported once.
     */
    val items = mutableListOf<RecommendShortVideoVO>()
    private val listeners = mutableListOf<(suspend (List<RecommendShortVideoVO>) -> Unit)>()
    /**
     * Guards listeners; notifyExposed goes through them while holding it.
     */
    private val lock = Any()


    /**
     * Lazy, so a single ComposeView is built and reused by every show() call.
     */
    private val viewDelegate = lazy {
        ComposeView(context).apply {
            setContent {
                RelatedHotDramaSheet(
                    items = hotDramas,
                    isLoading = loading.value,
                    hasError = empty.value,
                    maxHeight = offset.value,
                    dialogController = dialog,
                    sheetCallback = this@SheetCallback,
                    onRetry = { load() },
                    onItemClick = { item, index ->
                        onItemClick(this, item, index)
                    },
                    onDismiss = { dismiss() }
                )
            }
        }
    }

    /**
     * Position is 1-based: index 0 is tracked as item_position 1 and passed on as 1. The analytics
     * call runs in a coroutine, but navigation starts at once without waiting for it.
     */
    private fun onItemClick(view: ComposeView, item: RecommendShortVideoVO, index: Int) {
        // 埋点
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        val cardId = "relate_drama"
        val traceId = UUID.randomUUID().toString()
        (view.context as LifecycleOwner).lifecycleScope.launch {
            val trackParams = item.toTrackParams()
            // trackParams is added after the base keys, so a key that appears in both takes the
            // item's value.
            val mergeData = mutableMapOf<String, Any?>(
                "page" to lastPageInfo?.get("page"),
                "from_page" to lastPageInfo?.get("from_page"),
                "card_id" to cardId,
                "trace_id" to traceId,
                "item_position" to (index + 1)
            ).also { map ->
                map.putAll(trackParams)
            }
            OneTrackAnalytics.track("content_item_click", mergeData)
        }
        PlayDetailActivity.startPlayDetail(
            view.context,
            item.oneId,
            index + 1,
            source = "relate_drama",
        )
    }

    val composeView: ComposeView
        get() = viewDelegate.value

    fun show(
        oneId: String,
        offset: Int,
        onOffsetChange: (Int) -> Unit,
        onDismiss: () -> Unit
    ) {
        // Closes a sheet that is still showing before a new one replaces it.
        dialog?.takeIf { it.isShowing }?.dismiss()
        this.oneId = oneId
        this.offset.value = offset
        // After this clear, a reopened sheet reports its dramas to listeners again.
        items.clear()
        val sheet = BottomSheetDialog(context as Activity, Style.BottomSheetDialog).apply {
            behavior.peekHeight = offset
            (composeView.parent as? ViewGroup)?.removeView(composeView)
            setContentView(composeView)
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Distance from the sheet's top to the bottom of the root view, e.g. root 2000
                    // and top 1400 give 600, reported as -600.
                    val bottomClosedOffset: Int = bottomSheet.rootView.height - bottomSheet.top
                    onOffsetChange(-bottomClosedOffset)
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                }
            })
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            setOnDismissListener {
                onDismiss()
            }
            // The fetch starts only after the dialog is visible.
            setOnShowListener {
                load()
            }
        }
        dialog = sheet
        sheet.show()
        // Reports the starting position with the same negative sign that onSlide uses.
        onOffsetChange(-offset)
    }

    fun addListener(listener: suspend (List<RecommendShortVideoVO>) -> Unit) {
        synchronized(lock) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: suspend (List<RecommendShortVideoVO>) -> Unit) {
        synchronized(lock) {
            listeners.remove(listener)
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        // Cleared so that isShowing() returns false afterwards.
        dialog = null
    }

    fun isShowing() = dialog?.isShowing == true

    fun notifyExposed(exposedList: List<RecommendShortVideoVO>) {
        synchronized(lock) {
            this.listeners.forEach {
                (context as LifecycleOwner).lifecycleScope.launch {
                    it.invoke(exposedList)
                }
            }
        }
    }

    /** Nothing is reported while the sheet's list moves. */
    fun onScrollStart() = Unit

    /** The list stopped with its end on screen: the listeners get the dramas not yet reported since the last load. */
    fun onScrollStop() {
        // E.g. hotDramas [A, B, C] and items [A] give [B, C]. Membership uses the equality of
        // RecommendShortVideoVO.
        val shown = hotDramas.filter { it !in items }
        items += shown
        if (shown.isNotEmpty()) notifyExposed(shown)
    }

    /** A drama in the sheet was opened: the sheet closes. */
    fun onVideoClick() = dismiss()

    /**
     * Also drops every listener, so load() removes listeners that were added before it.
     */
    fun clearPending() {
        synchronized(lock) {
            items.clear()
            listeners.clear()
        }
    }

    fun load() {
        // Skips while a fetch for this oneId is running, or when this oneId already has results. A new oneId or
        // an empty list fetches again.
        if ((loading.value && fetchingOneId == oneId) || (loadedOneId == oneId && hotDramas.isNotEmpty())) return
        // Cancels the older collection so its results are not appended after the list is cleared.
        loadJob?.cancel()

        hotDramas.clear()
        clearPending()

        loading.value = true
        empty.value = false
        // Captured so the coroutine records the id it fetched, even if show() changes oneId in the
        // meantime.
        val id = oneId
        fetchingOneId = id
        loadJob = (context as LifecycleOwner).lifecycleScope.launch {
            source.fetchRecommendations(id)
                .catch {
                    loading.value = false
                    empty.value = true
                }
                .collect {
                    // Each non-empty emission is appended. An empty one sets empty but keeps
                    // whatever already arrived.
                    if (it.isNotEmpty()) {
                        loadedOneId = id
                        hotDramas += it
                    } else {
                        empty.value = true
                    }
                    loading.value = false
                }
        }
    }
}
