package hotlist.rankpage.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.RankListViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import locals.LocalActivity
import app.mainpage.view.EmptyScreen
import placeholder.NoNetworkScreen
import refresh.LottiePullToRefreshIndicator

/**
 * Hot list screen: one pager page per rank list.
 */
object HotListScreens {

    /**
     * These members live on the object, so every Content call shares them.
     */
    private val httpClientLazy by lazy { createHttpClient() }

    private var debugEnabled = false

    private val lock = Any()
    private val pendingItems: ArrayList<Any?> = ArrayList()
    private val cachedItems: ArrayList<Any?> = ArrayList()
    private val bannerReadyState = mutableStateOf(false)

    @Composable
    private fun Content(
        viewModel: RankListViewModel,
        pagerState: PagerState,
        pageToRankType: (Int) -> Int,
        pageToName: (Int) -> String,
        pageToPageName: (Int) -> String,
        defaultIndex: Int,
        defaultSubIndex: Int,
        darkMode: Boolean = false
    ) {
        val density = LocalDensity.current
        val activity = LocalActivity.current
        val loadedPages = remember { mutableStateMapOf<Int, Boolean>() }
        var listState: LazyListState? = null

        val online = remember { mutableStateOf(NetworkUtils.isConnected()) }

        // This runs once per entry into Content. It clears the shared pendingItems and loads the
        // first visible page.
        LaunchedEffect(Unit) {
            pendingItems.clear()
            viewModel.requestList(pageToRankType(pagerState.currentPage))

            NetworkConnectivityReceiver.observer("HotListScreen") {
                if (loadedPages.values.any { !it }) online.value = true
                if (it && !online.value) online.value = true
                // Going offline only flips the flag, so pages without items show the no-network
                // screen.
                if (!it) {
                    online.value = false
                    return@observer
                }
                // On reconnect, refetch only the current page, and only if it has already been
                // requested once.
                if (loadedPages[pagerState.currentPage] != true) return@observer
                viewModel.requestList(pageToRankType(pagerState.currentPage))
                activity?.let { progressDialog(it, "", "") }
            }
        }

        LaunchedEffect(pagerState.currentPage) {
            // Connectivity is rechecked on a page change only while marked offline.
            if (online.value) return@LaunchedEffect
            online.value = NetworkUtils.isConnected()
        }

        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxSize()
                .background(if (darkMode) Color.Black else Color.White),
            beyondViewportPageCount = 1
        ) { pageIndex ->
            val rankType = pageToRankType(pageIndex)
            // Each page requests its data once and is then marked. With beyondViewportPageCount =
            // 1, neighbouring pages also compose and fetch early.
            if (loadedPages[pageIndex] != true) {
                viewModel.requestList(rankType)
                loadedPages[pageIndex] = true
            }

            val items = viewModel.getStateList(rankType)
            val loading = viewModel.getStateLoading(rankType)
            val loadingMore = viewModel.getStateLoadingMore(rankType)
            val hasMoreState = viewModel.hasMore(rankType)
            val emptyMessage = pageToName(rankType)

            // Order matters: the spinner wins over no-network, and no-network wins over the empty
            // placeholder. Each applies only when there are no items.
            if (items.isEmpty() && loading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp).align(Alignment.Center),
                        color = Color.LightGray
                    )
                }
            } else if ((!online.value) && items.isEmpty()) {
                NoNetworkScreen(modifier = Modifier.fillMaxSize(), darkMode = darkMode) {
                    loadPageData(viewModel, rankType, online)
                }
            } else if (items.isEmpty()) {
                EmptyScreen(
                    modifier = Modifier.fillMaxSize(),
                    title = "数据为空",
                    desc = "数据为空，请稍后再试吧",
                    darkMode = darkMode
                )
            } else {
                val pullState = rememberPullToRefreshState()
                PullToRefreshBox(
                    isRefreshing = loading,
                    onRefresh = { loadRankList(viewModel, rankType) },
                    modifier = Modifier.fillMaxSize(),
                    state = pullState,
                    indicator = {
                        LottiePullToRefreshIndicator(
                            state = pullState,
                            isRefreshing = loading,
                            modifier = Modifier.align(Alignment.TopCenter)
                        )
                    }
                ) {
                    val firstLoad = remember { mutableStateOf(true) }
                    val pageListState = rememberLazyListState()
                    if (pagerState.currentPage == pageIndex) {
                        // This is a plain local, so it holds the list of whichever page is current
                        // in this composition pass. The scroll-to-top below goes through it.
                        listState = pageListState
                    }
                    LaunchedEffect(pageListState, rankType) {
                        // This is held inside the effect, so it starts at 0 again whenever the
                        // list state or rank type changes.
                        val lastTriggeredSize = mutableIntStateOf(0)
                        snapshotFlow { pageListState.layoutInfo.totalItemsCount }
                            .map { total ->
                                val lastVisibleItem = pageListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                                // The flow emits only when totalItemsCount changes, because only
                                // that read is inside snapshotFlow. The visible index and scroll
                                // flag are sampled at that moment.
                                Triple(lastVisibleItem, pageListState.isScrollInProgress, total)
                            }
                            .distinctUntilChanged()
                            .collectLatest { (lastVisibleItem, isScrolling, total) ->
                                if (viewModel.getStateList(rankType).isNotEmpty() && isScrolling && lastVisibleItem + 1 >= total - 15 && total > lastTriggeredSize.intValue && !viewModel.getStateLoadingMore(rankType) && viewModel.hasMore(rankType)) {
                                    lastTriggeredSize.intValue = total
                                    viewModel.requestLoadMore(rankType)
                                } else if (!isScrolling || !viewModel.hasMore(rankType)) {
                                    // When scrolling stops or nothing more is left, record the
                                    // current size, so only growth past it can trigger again.
                                    lastTriggeredSize.intValue = total
                                }
                            }
                    }
                    LaunchedEffect(pageListState) {
                        snapshotFlow { pageListState.isScrollInProgress }
                            .distinctUntilChanged()
                            .filter { !it }
                            .collectLatest {
                                // When the list cannot scroll forward after a scroll ends, move
                                // the current first item's offset by 10 px.
                                if (!pageListState.canScrollForward) {
                                    pageListState.scrollToItem(
                                        pageListState.firstVisibleItemIndex,
                                        pageListState.firstVisibleItemScrollOffset + 10
                                    )
                                }
                                if (!firstLoad.value) return@collectLatest
                                firstLoad.value = false
                            }
                    }

                    val pageName = pageToPageName(pageIndex)
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = pageListState
                    ) {
                        hotListItems(
                            pageName = pageName,
                            items = items,
                            density = density,
                            darkMode = darkMode,
                            title = emptyMessage,
                            pageIndex = pageIndex,
                            defaultIndex = defaultIndex,
                            selectedSubIndex = defaultSubIndex,
                            rankType = rankType,
                            hasMoreState = hasMoreState,
                            loadingMore = loadingMore
                        )
                    }

                    // This restarts when the item count, current page or default indices change.
                    // Only the current page, and only when it is not loading, jumps back to the
                    // top.
                    LaunchedEffect(items.size, pagerState.currentPage, defaultIndex, defaultSubIndex) {
                        if (pagerState.currentPage != pageIndex) return@LaunchedEffect
                        if (loading) return@LaunchedEffect
                        listState?.animateScrollToItem(0, 0)
                        firstLoad.value = true
                    }
                }
            }
        }
    }

}
