package hotlist.rankpage.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_data.main.entity.toShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.RankListViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object HotListScreens {

    // Keys of items that have already been reported as exposed
    val pendingItems = arrayListOf<String>()
    /**
     * Listeners receive a page and its visible indexes; access goes through lock.
     */
    val cachedItems = arrayListOf<(Int, List<Int>) -> Unit>()
    val lock = Any()

    fun noop() {}
    fun isEnabled(state: MutableState<Boolean>): Boolean = state.value
    fun setEnabled(state: MutableState<Boolean>, enabled: Boolean) {
        state.value = enabled
    }

    @Composable
    fun previewTopBar() {
        TopBarPreview()
    }

    // Registers a callback that reports the item once when its index becomes visible on the given page
    fun registerExposureListener(
        page: Int,
        videoIndex: Int,
        currentTabKey: String,
        item: HotVideoItem,
        scope: CoroutineScope,
        effectScope: DisposableEffectScope
    ): DisposableEffectResult {
        val localListener: (Int, List<Int>) -> Unit = { visiblePage, visibleIndexes ->
            if (visiblePage == page && visibleIndexes.indexOf(videoIndex) >= 0) {
                // Key joins tab key, index and oneId with no separator after the index, e.g. tab
                // "day", index 3, oneId "abc" gives "day_3abc", so one video reports separately
                // per tab and position.
                val id = "${currentTabKey}_$videoIndex${item.oneId}"
                // Nothing here removes keys, so each key reports at most once while this object
                // lives.
                if (!pendingItems.contains(id)) {
                    pendingItems.add(id)
                    // Page info and track params are read now, at exposure time, not when the
                    // coroutine later runs.
                    val pageInfo = lastPageInfo(OneTrackAnalytics)
                    val trackParams = item.toShortVideoVO().toTrackParams()
                    scope.launch {
                        HotVideoExposeTrack(
                            pageInfo,
                            item,
                            videoIndex,
                            currentTabKey,
                            trackParams
                        )
                    }
                }
            }
        }

        synchronized(lock) {
            cachedItems.add(localListener)
        }
        // Disposal removes this exact lambda instance, so other listeners for the same index stay
        // registered.
        return ListenerDisposer(localListener)
    }

    private class ListenerDisposer(private val listener: (Int, List<Int>) -> Unit) : DisposableEffectResult {
        override fun dispose() {
            synchronized(lock) {
                cachedItems.remove(listener)
            }
        }
    }

    fun setFlag(flag: MutableState<Boolean>, value: Boolean) {
        setEnabled(flag, value)
    }

    fun readFlag(state: MutableState<Boolean>): Boolean = isEnabled(state)

    fun openPlayDetail(
        scope: CoroutineScope,
        context: android.content.Context,
        item: HotVideoItem,
        index: Int,
        formatValue: String
    ) {
        val pageInfo = lastPageInfo(OneTrackAnalytics)
        // One fresh id per click goes to both the click track and the detail screen's trackKey, so
        // the two can be matched.
        val traceKv = UUID.randomUUID().toString()
        scope.launch {
            HotVideoClickTrack(item, pageInfo, index, traceKv, formatValue)
        }

        PlayDetailActivity.launch(
            context = context,
            videoId = item.oneId.orEmpty(),
            originIndex = index + 1,
            enterFrom = formatValue.ifBlank { null },
            trackKey = traceKv,
            traceKv = item.traceKv
        )
    }

    fun loadRankList(
        viewModel: RankListViewModel,
        tabIndex: Int
    ) {
        viewModel.requestList(tabIndex)
    }

    fun loadRankListIfConnected(
        viewModel: RankListViewModel,
        tabIndex: Int,
        isConnectedFlag: MutableState<Boolean>
    ) {
        // The flag is refreshed first, but the request is sent whether or not a connection exists.
        setEnabled(isConnectedFlag, NetworkUtils.isConnected())
        viewModel.requestList(tabIndex)
    }

    fun addVideoItems(
        list: List<HotVideoItem>,
        visible: Boolean,
        density: Density,
        scope: LazyListScope
    ) {
        scope.items(list.size) { index ->
            videoItemContent(list, visible, density, this, index)
        }
    }

    @Composable
    fun renderVideoItem(
        item: HotVideoItem,
        position: Int,
        currentTabKey: String,
        page: Int,
        rank: Int,
        tabIndex: Int,
        isGreen: Boolean,
        isFullTree: Boolean
    ) {
        VideoItem(item, position, currentTabKey, page, rank, tabIndex, isGreen, isFullTree)
    }

    fun nextIndex(index: Int): Int = index + 1

    fun colorValue(color: State<Color>): Color {
        return color.value
    }
}
