/*
 * Renders the new-drama recommendation page: a header with a back button and title, and below it
 * either a no-network placeholder or a pull-to-refresh grid driven by NewDramaViewModel. The
 * screen reads the view model's list, init-loading, request-loading, load-loading and load-done
 * flags on each recomposition. It asks for a fresh list on pull or on retry, and for the next page
 * when the grid composes one of its last two items. On first composition it clears
 * FilterCacheHolder.reportedItems and registers a connectivity observer. prefetchVisibleItems
 * passes the indices of items more than half inside the viewport to every callback in
 * FilterCacheHolder.callbacks while holding FilterCacheHolder.lock.
 */
package mainpage.newdrama.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.storyline.biz_mainpage.main.newdrama.NewDramaViewModel

import app.device.AppHelper
import app.filter.ui.FilterCacheHolder
import app.filter.ui.ItemCard
import app.homescreen.LottiePullToRefreshIndicator
import app.mainpage.view.NoNetworkScreen
import app.res.Strings

import androidx.activity.compose.LocalActivity

import kotlinx.coroutines.runBlocking
import kotlin.math.max
import kotlin.math.min

/**
 * 新剧推荐页面
 *
 * 功能：
 *  - 顶部 Header：返回按钮 + "新剧推荐" 标题
 *  - 下拉刷新（MD3 PullToRefreshBox + Lottie 动画指示器）
 *  - LazyVerticalGrid（方屏6列 / 非方屏3列）
 *  - 滚底加载：展示到最后两项时加载下一页
 *  - 无网络且列表为空：显示无网络页，可点击重试
 */
@Composable
fun NewDramaScreen(
    viewModel: NewDramaViewModel,
    onBackPress: () -> Unit
) {
    // LocalActivity yields a nullable Activity, and it is handed to the observer as-is.
    val activity = LocalActivity.current

    // ─── 网络状态 ────────────────────────────────────────────
    val isConnected = remember { mutableStateOf(NetworkUtils.isConnected()) }
    // Keyed on Unit, so this runs once each time the screen enters composition, not on every
    // recomposition; each new entry clears reportedItems again.
    LaunchedEffect(Unit) {
        // 清空上一轮记录的条目
        FilterCacheHolder.reportedItems.clear()
        // The observer is registered under a fixed tag and receives the same state holder that
        // chooses between the placeholder and the grid below.
        NetworkConnectivityReceiver.observer(
            "NewDramaScreen",
            NetworkToastObserver(viewModel, activity, isConnected)
        )
    }

    // ─── 全页面内容层 ─────────────────────────────────────────
    Column(
        modifier = Modifier
            .statusBarsPadding()
            .navigationBarsPadding()
            .fillMaxSize()
    ) {
        // ── Header：返回按钮 + 标题 ──────────────────────────
        TopBar(onBackPress)

        // ── 内容区：无网络且无数据时显示提示，否则显示列表 ─────
        if (!isConnected.value && viewModel.getStateList().isEmpty()) {
            // Shown only when offline and the list is empty; when items are already loaded, going
            // offline keeps the grid visible.
            NoNetworkScreen(
                modifier = Modifier.fillMaxSize(),
                onAction = {
                    isConnected.value = NetworkUtils.isConnected()
                    if (isConnected.value) {
                        // Connectivity is checked again on tap; if still offline, nothing is
                        // requested and the placeholder stays.
                        viewModel.requestList()
                    }
                }
            )
        } else {
            // Also reached while offline if earlier items are still in the list.
            NewDramaContent(viewModel)
        }
    }

}

// ─────────────────────────────────────────────────────────
// Header
// ─────────────────────────────────────────────────────────
@Composable
private fun TopBar(onBackPress: () -> Unit) {
    // A fixed 56dp bar; the back button is pinned to the start, so the title stays centred
    // whatever the button's width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
    ) {
        // 返回按钮
        IconButton(
            onClick = onBackPress,
            modifier = Modifier
                .padding(start = 16.dp)
                .size(40.dp)
                .padding(6.dp)
                .align(Alignment.CenterStart),
            content = {
                NewDramaComposables.backIconLambda()
            }
        )
        
        // 标题
        with(LocalDensity.current) {
            // dp.toSp() divides by the font scale, so the title keeps a fixed pixel size; at
            // fontScale 1.25, 20.dp becomes 16sp.
            Text(
                text = "新剧推荐",
                fontSize = 20.dp.toSp(),
                lineHeight = 27.dp.toSp(),
                color = Color.White,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}

// ─────────────────────────────────────────────────────────
// 列表内容
// ─────────────────────────────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun NewDramaContent(viewModel: NewDramaViewModel) {
    // Captured once so the footer text in the grid lambdas can convert dp to sp.
    val density = LocalDensity.current
    // Shared by the grid and both scroll effects, so they all see the same scroll position.
    val gridState = rememberLazyGridState()
    val pullToRefreshState = rememberPullToRefreshState()

    // ── 下拉刷新状态 ──────────────────────────────
    val isRefreshing = remember { mutableStateOf(false) }
    // 请求结束后收起刷新指示器
    LaunchedEffect(viewModel.getStateRequestLoading()) {
        // isRefreshing is set true only by the pull gesture, so requests started by retry or
        // paging never show the indicator; whenever the request-loading flag turns false, the
        // indicator is hidden.
        if (!viewModel.getStateRequestLoading()) isRefreshing.value = false
    }

    // ── 列表拉下刷新 ──────────────────────────────────
    PullToRefreshBox(
        isRefreshing = isRefreshing.value,
        onRefresh = {
            isRefreshing.value = true
            viewModel.requestList()
        },
        modifier = Modifier.fillMaxSize(),
        state = pullToRefreshState,
        indicator = {
            LottiePullToRefreshIndicator(
                state = pullToRefreshState,
                isRefreshing = isRefreshing.value,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    ) {
        // ── 滚动监听 Effect ─────────────────────────────
        LaunchedEffect(gridState, ScrollWatcher(gridState))

        // ── 请求状态变化 Effect ──────────────────────────
        LaunchedEffect(viewModel.getStateRequestLoading(), LoadingScrollTask(viewModel, gridState))

        // A square screen gives 6 cards per row, and any other screen gives 3.
        val columnCount = if (AppHelper.isSquareScreen()) 6 else 3
        // The horizontal gap between cards; rows are spaced 16dp apart.
        val gridSpacing = 11.dp

        // ── LazyVerticalGrid 主体 ────────────────────
        LazyVerticalGrid(
            columns = GridCells.Fixed(columnCount),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(gridSpacing),
            userScrollEnabled = true,
        ) {
            // Init loading is checked before emptiness, so the spinner wins over the empty state;
            // maxLineSpan makes the placeholder fill a whole row for either column count.
            if (viewModel.getStateInitLoading()) {
                item(
                    span = { GridItemSpan(maxLineSpan) },
                    content = NewDramaComposables.loadingPaddedLambda
                )
            } else if (viewModel.getStateList().isEmpty()) {
                item(
                    span = { GridItemSpan(maxLineSpan) },
                    content = NewDramaComposables.emptyStateLambda
                )
            } else {
                // With key = null, items are identified by position, so inserting at the front
                // shifts the state of every card.
                items(
                    count = viewModel.getStateList().size,
                    key = null,
                    itemContent = { index ->
                            if (!viewModel.getStateLoadDone() && index > viewModel.getStateList().size - 3) {
                                // This fires while composing one of the last two items: with 10
                                // items, index > 7 matches indices 8 and 9. It is called on each
                                // such composition until loadDone becomes true.
                                viewModel.loadList(
                                )
                            }
                            val item = viewModel.getStateList()[index]
                            ItemCard(
                                item,
                                index,
                                false,
                                renderText = true,
                                lightText = true,
                                extra = FilterCacheHolder.reportedItems,
                                concatenation = FilterCacheHolder.callbacks,
                                viewModel = FilterCacheHolder.lock
                            )
                    }
                )

                // The done message takes precedence over the load-more spinner; if neither flag is
                // set, no footer is added.
                if (viewModel.getStateLoadDone()) {
                    item(
                        span = { GridItemSpan(maxLineSpan) },
                        content = {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(137.dp)
                            ) {
                                // 0x66FFFFFF is white at alpha 0x66, about 40% opacity.
                                Text(
                                    text = stringResource(Strings.text_loaddata_done),
                                    fontSize = with(density) { 13.dp.toSp() },
                                    lineHeight = with(density) { 17.dp.toSp() },
                                    color = Color(0x66FFFFFF),
                                    modifier = Modifier.align(Alignment.Center)
                                )
                            }
                        }
                    )
                } else if (viewModel.getStateLoadLoading()) {
                    // This row only appears while a next page is loading and the list is not yet
                    // marked done.
                    item(
                        span = { GridItemSpan(maxLineSpan) },
                        content = NewDramaComposables.loadingRowLambda
                    )
                }
            }
        }
    }
}

// ─────────────────────────────────────────────────────────
// Prefetch 可见性回调
// ─────────────────────────────────────────────────────────

/** 收集可见高度超过自身一半的条目索引，并依次交给所有回调。 */
internal fun prefetchVisibleItems(state: LazyGridState) {
    // This is the same object passed to ItemCard as its viewModel argument, so visibility
    // reporting is serialised with any other code that locks on it.
    synchronized(FilterCacheHolder.lock) {
        runBlocking {
            // Zero-height items are removed first, so the ratio below never divides by zero.
            val visible = state.layoutInfo.visibleItemsInfo
                .filter { it.size.height > 0 }
                .filter { info ->
                    val itemTop = info.offset.y
                    val itemBottom = itemTop + info.size.height
                    val viewportTop = state.layoutInfo.viewportStartOffset
                    val viewportBottom = state.layoutInfo.viewportEndOffset
                    // Clip the item to the viewport. With a viewport of 0..1000, an item at 900
                    // with height 300 shows 100px, a ratio of 0.33, and is dropped; at 800 it
                    // shows 200px, a ratio of 0.67, and is kept.
                    val visibleTop = max(itemTop, viewportTop)
                    val visibleBottom = min(itemBottom, viewportBottom)
                    val visiblePx = visibleBottom - visibleTop
                    // The ratio must be strictly greater than one half, so an item exactly half
                    // visible is excluded.
                    visiblePx > 0 && visiblePx.toFloat() / info.size.height > 0.5f
                }
                .map { it.index }
            // Drops any negative index before the list is delivered.
            val items = visible.filter { it >= 0 }
            // Every registered callback gets the same list in iteration order while the lock is
            // held; an empty list is still delivered when nothing qualifies.
            FilterCacheHolder.callbacks.forEach { callback -> callback.invoke(items) }
        }
    }
}
