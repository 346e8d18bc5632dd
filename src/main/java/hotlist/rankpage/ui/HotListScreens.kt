/*
 * Builds the hot-list rank screen in Compose: a banner that plays a looping video on Android 11
 * and later or shows local and remote images, a top bar, a scrollable tab row with a sliding
 * indicator, and a horizontal pager whose pages each show one rank list from RankListViewModel.
 * HotListScreen loads the rank titles, moves the pager once to the requested rank type, and hands
 * page-to-type lookups to Content. Content requests each page's list the first time the page is
 * composed, loads further pages while scrolling, and chooses among loading, offline, empty and
 * list views. Rows register exposure listeners in a shared list guarded by a lock; after each
 * scroll stop the rows that are more than half visible are passed to those listeners. Each
 * exposure id is tracked once until Content clears the recorded ids when it starts, and tab
 * switches and row clicks also go to OneTrackAnalytics.
 */
package hotlist.rankpage.ui

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.config.RemoteConfigManager
import app.mainpage.view.EmptyScreen
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import com.torrerex.dependencies.utils.FormatUtils
import androidx.compose.ui.text.style.TextOverflow
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_data.main.entity.RankIndex
import com.torrerex.storyline.base_data.main.entity.toShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.RankListViewModel
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.RankTitleListViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.cache.DnsIpCache
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3Cache
import com.torrerex.storyline.biz_video.player.impl.media3.Media3ExoPlayerFactory
import com.torrerex.storyline.biz_video.surface.LifeCycleRenderFactory
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import androidx.activity.compose.LocalActivity
import okhttp3.OkHttpClient
import app.mainpage.view.NoNetworkScreen
import app.homescreen.LottiePullToRefreshIndicator
import app.common.res.ColorRes

/**
 * Hot list screen: one pager page per rank list.
 */

// Hot-list rank page: the top bar with back button, title and tint, its preview,
// and the helpers that build the list content and manage the page state.

object HotListScreens {

    /**
     * Built on the first getHttpClient call through createHttpClient, then shared by every banner
     * player created on this screen.
     */
    private val httpClientLazy = lazy { createHttpClient() }

    private var debugEnabled = false

    /**
     * Monitor for cachedItems: registration, removal and the snapshot taken in notifyVisibleItems
     * all synchronize on it.
     */
    private val lock = Any()
    /**
     * Exposure ids already reported by registerExposureListener, used as a once-only filter;
     * Content clears it when its first effect runs, so ids can be reported again on a new screen.
     */
    private val pendingItems: ArrayList<Any?> = ArrayList()
    /**
     * Exposure callbacks taking a page index and the visible item indices; rows add one when they
     * enter composition and remove it when they leave.
     */
    private val cachedItems: ArrayList<(Int, List<Int>) -> Unit> = ArrayList()
    /**
     * Read and written only through isBannerReady and setBannerReady.
     */
    private val bannerReadyState = mutableStateOf(false)

    /**
     * Pager body for the rank lists. A page maps to a rank type through pageToRankType;
     * defaultIndex and defaultSubIndex pick the page and row that are tinted; darkMode switches
     * the backgrounds and the text colors.
     */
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
        // Page indices whose list has been requested once during this composition; this keeps
        // requestList from firing on every recomposition of a page.
        val loadedPages = remember { mutableStateMapOf<Int, Boolean>() }
        // Set while composing to the list state of the page the pager is on, so the scroll-to-top
        // effect below acts on that page; it is not remembered and restarts as null on each
        // recomposition.
        var listState: LazyListState? = null

        // Connectivity seen when the screen is composed; it decides between the no-network screen
        // and the empty screen when a list has no items.
        val online = remember { mutableStateOf(NetworkUtils.isConnected()) }

        // Runs once per composition of Content: it clears the exposure ids, requests the list of
        // the starting page and registers a connectivity observer under the key "HotListScreen"
        // with the page map, view model and online flag.
        LaunchedEffect(Unit) {
            pendingItems.clear()
            viewModel.requestList(pageToRankType(pagerState.currentPage))

            NetworkConnectivityReceiver.observer(
                "HotListScreen",
                HotListNetworkObserver(loadedPages, viewModel, pageToRankType, pagerState, activity, online)
            )
        }

        // Each page change re-checks connectivity only while the flag says offline; once it is
        // online it stays so until a retry reads it again.
        LaunchedEffect(pagerState.currentPage) {
            if (online.value) return@LaunchedEffect
            online.value = NetworkUtils.isConnected()
        }

        // beyondViewportPageCount = 1 also composes the neighbour pages, so their lists are
        // requested before the user swipes to them.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxSize()
                .background(if (darkMode) Color.Black else Color.White),
            beyondViewportPageCount = 1
        ) { pageIndex ->
            val rankType = pageToRankType(pageIndex)
            // The map entry is written right after the request, so a later recomposition of the
            // same page does not request again; pull-to-refresh and the no-network retry call
            // requestList on their own.
            if (loadedPages[pageIndex] != true) {
                viewModel.requestList(rankType)
                loadedPages[pageIndex] = true
            }

            // These reads come from the view model per rank type, so the page recomposes when its
            // list, loading flags or hasMore change.
            val items = viewModel.getStateList(rankType)
            val loading = viewModel.getStateLoading(rankType)
            val loadingMore = viewModel.getStateLoadingMore(rankType)
            val hasMoreState = viewModel.hasMore(rankType)
            // The rank title found by type; it serves as the tab key for exposure and click
            // tracking, not as an empty-state message.
            val emptyMessage = pageToName(rankType)

            // Order matters: a spinner while the first load runs, then the no-network screen if
            // offline with no items, then the empty screen, and the list only when items exist.
            if (items.isEmpty() && loading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp).align(Alignment.Center),
                        color = Color.LightGray
                    )
                }
            } else if ((!online.value) && items.isEmpty()) {
                // Retry reads connectivity again before requesting, so the flag is updated even if
                // the request fails.
                NoNetworkScreen(modifier = Modifier.fillMaxSize(), isDark = darkMode) {
                    loadRankListIfConnected(viewModel, rankType, online)
                }
            } else if (items.isEmpty()) {
                // Shown when the list is empty while online and not loading.
                EmptyScreen(
                    modifier = Modifier.fillMaxSize(),
                    title = "数据为空",
                    desc = "数据为空，请稍后再试吧",
                    isDark = darkMode
                )
            } else {
                // One pull state per page; the indicator below reads the same state and the
                // loading flag, so it follows both the drag and the refresh.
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
                    // Set false after the first scroll stop and set back to true when the page
                    // jumps to the top.
                    val firstLoad = remember { mutableStateOf(true) }
                    val pageListState = rememberLazyListState()
                    // Only the page the pager is on writes listState, so the scroll-to-top effect
                    // uses that page's state.
                    if (pagerState.currentPage == pageIndex) {
                        listState = pageListState
                    }
                    // Loads the next page while the user scrolls within 15 items of the end, the
                    // list is not empty, no load is running, more data exists and the item count
                    // has grown past the last count that was recorded.
                    LaunchedEffect(pageListState, rankType) {
                        // Local to this effect run, so it starts again at 0 when the list state or
                        // rank type changes.
                        val lastTriggeredSize = mutableIntStateOf(0)
                        snapshotFlow {
                                val total = pageListState.layoutInfo.totalItemsCount
                                val lastVisibleItem = pageListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                                // The flow emits when the item count, the last visible index or
                                // the scroll flag changes, because all three are read inside
                                // snapshotFlow.
                                Triple(lastVisibleItem, pageListState.isScrollInProgress, total)
                            }
                            .distinctUntilChanged()
                            .collectLatest { (lastVisibleItem, isScrolling, total) ->
                                if (viewModel.getStateList(rankType).isNotEmpty() && isScrolling && lastVisibleItem + 1 >= total - 15 && total > lastTriggeredSize.intValue && !viewModel.getStateLoadingMore(rankType) && viewModel.hasMore(rankType)) {
                                    // Example: total 40 and last visible index 24 gives 25 >= 25,
                                    // so with 0 recorded it loads and records 40; no further load
                                    // starts until the count exceeds 40.
                                    lastTriggeredSize.intValue = total
                                    viewModel.loadNextPage(rankType)
                                } else if (!isScrolling || !viewModel.hasMore(rankType)) {
                                    // Records the count whenever scrolling stops or nothing more
                                    // exists, so a later scroll at the same count does not load
                                    // again until new items arrive.
                                    lastTriggeredSize.intValue = total
                                }
                            }
                    }
                    // Reacts only when scrolling stops (the flag turning false); collectLatest
                    // drops any work still running for an earlier stop.
                    LaunchedEffect(pageListState) {
                        snapshotFlow { pageListState.isScrollInProgress }
                            .distinctUntilChanged()
                            .filter { !it }
                            .collectLatest {
                                // Exposure is reported after each scroll stop, for the items more
                                // than half visible on this page.
                                notifyVisibleItems(pageIndex, pageListState)
                                // At the end of the list the view is moved 10 px further from the
                                // first visible item's current offset.
                                if (!pageListState.canScrollForward) {
                                    pageListState.scrollToItem(
                                        pageListState.firstVisibleItemIndex,
                                        pageListState.firstVisibleItemScrollOffset + 10
                                    )
                                }
                                // Only the first stop after a load or a jump to the top clears the
                                // flag.
                                if (!firstLoad.value) return@collectLatest
                                firstLoad.value = false
                            }
                    }

                    // The rank description; buildHotListContent adds a label row for it only when
                    // it is not empty.
                    val pageName = pageToPageName(pageIndex)
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = pageListState
                    ) {
                        // defaultIndex becomes the tinted page and selectedSubIndex the tinted
                        // row; title is the tab key used for tracking.
                        buildHotListContent(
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
                            loadingMore = loadingMore,
                            scope = this
                        )
                    }

                    // This restarts when the first item, current page or default indices change.
                    // Only the current page, and only when it is not loading, jumps back to the
                    // top.
                    LaunchedEffect(items.firstOrNull(), pagerState.currentPage, defaultIndex, defaultSubIndex) {
                        // Pages next to the current one are composed too, so they skip this.
                        if (pagerState.currentPage != pageIndex) return@LaunchedEffect
                        // While loading the list is not moved, so a refresh in progress keeps its
                        // position.
                        if (loading) return@LaunchedEffect
                        // listState may still be null if the current page has not been composed
                        // yet; then nothing scrolls.
                        listState?.animateScrollToItem(0, 0)
                        firstLoad.value = true
                    }
                }
            }
        }
    }

    @JvmField
    var globalFlag = false

    @JvmField
    val sharedItems: MutableList<Any?> = ArrayList()

    @JvmField
    val sharedEntries: MutableList<Any?> = ArrayList()

    @JvmField
    val globalFlagState = mutableStateOf(false)

    /** 热榜页 */
    @Composable
    fun HotListScreen(
        rankListViewModel: RankListViewModel,
        rankTitleListViewModel: RankTitleListViewModel,
        rankType: Int = 0,
        extra: Int,
        onBackClick: () -> Unit
    ) {
        // 1. 获取状态栏高度（px），并转换为dp
        val density = LocalDensity.current
        // The status bar height is given in pixels and turned into dp with the current density for
        // the top padding of the title column.
        val statusBarHeightPx = BarUtils.getStatusBarHeight()
        val statusBarHeightDp = with(density) { statusBarHeightPx.toDp() }
        // Dark mode comes from the remote config and is read on every composition.
        val cfg = RemoteConfigManager.instance
        val darkMode = cfg.isHomeDarkMode

        // Loading flag, error text and title list of the rank title view model; the pager and
        // every page lookup below depend on the title list.
        val loading = rankTitleListViewModel.stateLoading
        val errorMsg = rankTitleListViewModel.stateErrorMsg
        val titleList = rankTitleListViewModel.stateList
        // Requests the titles once when the screen enters composition.
        LaunchedEffect(Unit) {
            rankTitleListViewModel.requestList()
        }
        // 用 stateList 的 size 作为 key，标记：页面尚未根据 rankType 对齐父状态
        val count = titleList.size
        // One tab title per rank entry, in the order of the list.
        val tabTitles = titleList.map { it.rankTitle }
        // The page count lambda reads count, so the pager grows when titles arrive; it has zero
        // pages until then.
        val pagerState = rememberPagerState(pageCount = { count })
        // Turns true after the pager has been moved to the requested rank; the title text and
        // banner data wait for it.
        val alignedOnce = remember { mutableStateOf(false) }
        // The page chosen at alignment; Content gets it as the page whose default row is tinted.
        val currentIndexState = remember { mutableIntStateOf(0) }

        // 对齐到传入的 rankType，仅在有数据后执行一次
        LaunchedEffect(count, rankType) {
            // Example: titles with rank types [1, 2, 3, 5] and rankType 3 give index 2, so the
            // pager jumps to page 2; an unknown rankType falls back to page 0.
            if (!isBoolStateSet(alignedOnce) && count > 0 ) {
                val target = titleList.indexOfFirst { it.rankType == rankType }
                val idx = if (target >= 0) target else 0
                setIntStateValue(currentIndexState, idx)
                pagerState.scrollToPage(idx)
                setStateFlag(alignedOnce, true)
            }
        }

        // 未指定榜单类型时默认为 1
        val fallbackRankType = if (rankType == 0) 1 else rankType
        // Build.VERSION_CODES.R is API 30 (Android 11); the video banner is used only from that
        // level on.
        val currentVersionIs30 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        val bannerWidth = Modifier.fillMaxWidth()
        val bannerHeight = Modifier.height(118.dp)

        // Banner first and title column after, so the column is drawn over the banner.
        Box(modifier = Modifier, Alignment.TopStart) {
            // 资源准备计算
            val currentPage = pagerState.currentPage
            // Before alignment or while no titles exist, the placeholder uses the fallback type
            // instead of the pager page.
            val currentRankType = if (titleList.isNotEmpty() && getStateFlag(alignedOnce)) {
                getRankType(titleList, currentPage)
            } else {
                fallbackRankType
            }
            // Null until aligned, so no remote banner image or video is used for a page the pager
            // was about to leave.
            val rankModel = if (getStateFlag(alignedOnce)) titleList.getOrNull(currentPage) else null

            // Local image picked by rank type; unknown types get the first image.
            val placeholderRes = getHotListImageRes(currentRankType)

            // 横屏背景参数：本地占位（排行类型独立为一张）->远程（从单个榜单的配置项中获取，取不到为空）
            val bannerUrl = rankModel?.rankBannerImageUrl?.takeIf { it.isNotBlank() }
            // Blank URLs become null, so a blank value in the config counts as missing.
            val bannerVideoUrl = rankModel?.rankBannerVideoUrl?.takeIf { it.isNotBlank() }

            // 2. 展示层次：优先视频（Android 11+）；否则占位图 + 远程图
            val context = LocalContext.current

            // Fixed 118 dp banner across the full width; the video, images and dark overlay all
            // share this size.
            Box(
                bannerWidth.then(bannerHeight), Alignment.TopStart
            ) {
                // Video is used only on API 30 and later and only when the current rank has a
                // video URL; otherwise the images below are shown.
                if (currentVersionIs30 && bannerVideoUrl != null) {
                    // Turns true when the player reports it is prepared; until then the images
                    // stay over the video area.
                    val currentVideoReadyState = remember { mutableStateOf(false) }
                    // Remembered for as long as this branch stays in composition; it loops, starts
                    // when ready, caches through Media3Cache and fetches through the shared HTTP
                    // client.
                    val player = remember {
                        Player.Builder(Utils.getApp())
                            .setCacheType(Player.CacheType.INSTANCE.createType(Media3Cache()))
                            .setMediaPlayerFactory(Media3ExoPlayerFactory(getHttpClient()))
                            .setLoopWhenComplete(true)
                            .setPlayWhenReady(true)
                            .build()
                            .apply {
                                // The prepared callback flips the ready flag, which removes the
                                // placeholder images on the next composition.
                                setOnPreparedListener {
                                    setStateFlag(currentVideoReadyState, true)
                                }
                            }
                    }
                    // Holds the URL the player was given; it starts equal to the first URL, so the
                    // change effect below does nothing on the first run.
                    val videoUrlState = remember { mutableStateOf(bannerVideoUrl) }
                    val lifecycleOwner = LocalLifecycleOwner.current
                    // Keyed on the lifecycle owner, so a new owner moves the pause and resume
                    // observer to it.
                    DisposableEffect(lifecycleOwner) {
                        bindPlayerLifecycle(lifecycleOwner, player, this)
                    }

                    // The factory runs once when the view is created, passing the first URL to
                    // createPlayerView; later URLs reach the player through the effect below.
                    AndroidView(
                        factory = { ctx ->
                            createPlayerView(player, bannerVideoUrl, ctx)
                        },
                        modifier = bannerWidth.then(bannerHeight)
                    )
                    // On a URL change it stores the new URL, shows the images again until
                    // prepared, and hands the player a map with the "video_url" key before
                    // starting it.
                    LaunchedEffect(bannerVideoUrl) {
                        val current = getStateString(videoUrlState)
                        if (bannerVideoUrl != current) {
                            setStringState2(videoUrlState, bannerVideoUrl)
                            setStateFlag(currentVideoReadyState, false)
                            val map = mapOf("video_url" to bannerVideoUrl)
                            player.setDataSource(map)
                            player.start()
                        }
                    }
                    // 播放前，展示本地占位图
                    if (!getStateFlag(currentVideoReadyState)) {
                        // The local image is drawn first and the remote image over it, so the
                        // remote one covers it once it loads.
                        Image(
                            painter = painterResource(id = placeholderRes),
                            contentDescription = "本地占位背景",
                            modifier = bannerWidth.then(bannerHeight),
                            contentScale = ContentScale.FillBounds
                        )
                        // Only a non-blank remote URL adds the second image.
                        if (bannerUrl != null) {
                            AsyncImage(
                                model = ImageRequest.Builder(context)
                                    .data(bannerUrl)
                                    .build(),
                                contentDescription = "服务端占位背景",
                                modifier = bannerWidth.then(bannerHeight),
                                contentScale = ContentScale.FillBounds
                            )
                        }
                    }
                } else {
                    // 本地占位
                    Image(
                        painter = painterResource(id = placeholderRes),
                        contentDescription = "本地占位背景",
                        modifier = bannerWidth.then(bannerHeight),
                        contentScale = ContentScale.FillBounds
                    )
                    // 远端图片（配置缺失就是空，无需处理）
                    if (bannerUrl != null) {
                        // Same layering as the video branch: the remote image is drawn over the
                        // local placeholder.
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(bannerUrl)
                                .build(),
                            contentDescription = "背景图片",
                            modifier = bannerWidth.then(bannerHeight),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                }
                // 暗黑模式下的遮罩层
                if (darkMode) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(colorResource(ColorRes.black_90_transparent))
                    )
                }//endif
            }//end box
            // 标题栏和列表
            Column(
                modifier = Modifier
                    .padding(top = statusBarHeightDp)
                    .navigationBarsPadding()
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title stays hidden until the pager has been aligned; page to rank type falls
                // back to 1 for pages without a title entry.
                TopBar(
                    onBackClick = onBackClick,
                    pagerState = pagerState,
                    pageToIndex = { index -> getRankType(titleList, index) },
                    titles = tabTitles,
                    titleList,
                    rankType = fallbackRankType,
                    showTitle = getStateFlag(alignedOnce),
                    whiteTint = darkMode,
                )

                // 下方导航栏（一排选择类别的组件）
                SelectionBar(pagerState = pagerState, tabTitles, darkMode)
                // 列表
                if (!rankTitleListViewModel.isNetworkConnectedState.value) {
                    // The offline check comes before the loading and error checks, so it wins when
                    // several apply.
                    NoNetworkScreen(
                        modifier = Modifier.fillMaxSize(),
                        isDark = darkMode,
                        onAction = { requestTitleList(rankTitleListViewModel) }
                    )
                } else if (loading && titleList.isEmpty()) {
                    // An empty box filling the space while titles load for the first time; no
                    // spinner is drawn here.
                    Box(modifier = Modifier
                        .fillMaxSize()
                        .background(if (darkMode) Color.Black else Color.White),
                        contentAlignment = Alignment.Center) {  }
                } else if (titleList.isEmpty() && !errorMsg.isNullOrBlank()) {
                    // Shown only when there are no titles and the error text is not blank; its
                    // action requests the titles again.
                    EmptyScreen(
                        modifier = Modifier,
                        title = errorMsg!!,
                        desc = "",
                        isDark = darkMode,
                        onAction = { reloadTitleList(rankTitleListViewModel) }
                    )
                } else {
                    // Page to rank type, rank type to title and page to description all read the
                    // live title list; the aligned page and extra choose the tinted row.
                    Content(rankListViewModel, pagerState,{ index -> getRankType(titleList, index) },
                        { type -> getRankTitleByType(titleList, type) },
                        { index -> getRankDesc(titleList, index) },
                        getIntStateValue(currentIndexState),
                        extra, darkMode)
                }
            }

        } //end box
    }

    /**
     * Does nothing; the top bar preview uses it as the back action.
     */
    fun noop() {}
    fun isEnabled(state: MutableState<Boolean>): Boolean = state.value
    fun setEnabled(state: MutableState<Boolean>, enabled: Boolean) {
        state.value = enabled
    }

    /**
     * Composes the top bar preview outside a preview context.
     */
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
        // Fires for one row only: the page must match and the row index must be among the visible
        // indices.
        val localListener: (Int, List<Int>) -> Unit = { visiblePage, visibleIndexes ->
            if (visiblePage == page && visibleIndexes.indexOf(videoIndex) >= 0) {
                // Example: tab key "hot", index 3 and oneId "a1" give "hot_3a1", so the same drama
                // at another index or tab counts as a new exposure.
                val id = "${currentTabKey}_$videoIndex${item.oneId}"
                // A linear check on the shared list; an id is tracked once until Content clears
                // the list.
                if (!pendingItems.contains(id)) {
                    pendingItems.add(id)
                    // Page info and track parameters are read before the launch, so they reflect
                    // the moment of exposure.
                    val pageInfo = OneTrackAnalytics.lastPageInfo()
                    val trackParams = item.toShortVideoVO().toTrackParams()
                    // Tracking runs in the row's coroutine scope, so it is cancelled if the row
                    // leaves composition first.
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

        // Added under the lock, since notifyVisibleItems copies the list under the same lock.
        synchronized(lock) {
            cachedItems.add(localListener)
        }
        // Returned as the DisposableEffect result, so the listener is removed when the row's
        // effect is disposed or restarted.
        return ListenerDisposer(localListener)
    }

    /**
     * Removes exactly the listener it was built with, matched by reference.
     */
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

    /**
     * Tracks the click and opens the play page with the same new trace id, so the click event and
     * the play page share that id.
     */
    fun openPlayDetail(
        scope: CoroutineScope,
        context: android.content.Context,
        item: HotVideoItem,
        index: Int,
        formatValue: String
    ) {
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        // A fresh random id per click.
        val traceKv = UUID.randomUUID().toString()
        scope.launch {
            HotVideoClickTrack(item, pageInfo, index, traceKv, formatValue)
        }

        // originIndex is one-based (row 0 sends 1); a blank tab key sends no enterFrom; a null
        // oneId becomes an empty string.
        PlayDetailActivity.launch(
            context = context,
            videoId = item.oneId.orEmpty(),
            originIndex = index + 1,
            enterFrom = formatValue.ifBlank { null },
            trackKey = traceKv,
            traceKv = item.traceKv
        )
    }

    /**
     * Requests the list for the given rank type; pull-to-refresh uses it.
     */
    fun loadRankList(
        viewModel: RankListViewModel,
        tabIndex: Int
    ) {
        viewModel.requestList(tabIndex)
    }

    /**
     * Stores connectivity first and then requests, so the offline flag is updated even if the
     * request fails.
     */
    fun loadRankListIfConnected(
        viewModel: RankListViewModel,
        tabIndex: Int,
        isConnectedFlag: MutableState<Boolean>
    ) {
        setEnabled(isConnectedFlag, NetworkUtils.isConnected())
        viewModel.requestList(tabIndex)
    }

    /**
     * Forwards to VideoItem: rank and tabIndex become the tinted page and row, isGreen sets dark
     * mode and isFullTree the heat label placement.
     */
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

    /**
     * Adds one; the top bar preview uses it to map page 0 to rank type 1.
     */
    fun nextIndex(index: Int): Int = index + 1

    fun colorValue(color: State<Color>): Color {
        return color.value
    }

    /**
     * Tab row under the banner. It tracks page switches, scrolls the selected tab into view and
     * draws an indicator whose position and width follow the pager's swipe.
     */
    @Composable
    private fun SelectionBar(pagerState: PagerState, items: List<String>, isDark: Boolean = false) {
        val density = LocalDensity.current
        val coroutineScope = rememberCoroutineScope()
        
        // 供指示条位置计算使用的浮点值
        val lastPageRef = Ref.FloatRef().apply { element = remember { 0f } }
        // 记录是否是点击操作
        val isClickRef = remember { mutableStateOf(false) }
        
        // 监听页码变化，上报埋点
        var lastPage by remember { mutableIntStateOf(pagerState.currentPage) }
        // On the first run lastPage equals the current page, so nothing is tracked; only later
        // page changes send an event.
        LaunchedEffect(pagerState.currentPage) {
            val currentPage = pagerState.currentPage
            if (currentPage != lastPage) {
                // isClickRef is handed to the tab row content; a true value marks the switch as a
                // click, false as a swipe.
                val switchType = if (getStateFlag(isClickRef)) "click" else "swipe"
                
                // 获取上一个页面信息
                val lastPageInfo = OneTrackAnalytics.lastPageInfo()
                
                // The switch position is the new page's tab title, or null if the titles are
                // shorter than the page count.
                OneTrackAnalytics.track("page_switch_tab", mutableMapOf(
                    "switch_type" to switchType,
                    "page" to "secondary_ranking",
                    "from_page" to lastPageInfo?.get("from_page"),
                    "switch_position" to items.getOrNull(currentPage)
                    ))
                // Stores the page so the same page is not tracked twice.
                lastPage = currentPage
                // Clears the click mark so the next switch counts as a swipe unless a click sets
                // it again.
                setStateFlag(isClickRef, false)
            }
        }
        
        val listState = rememberLazyListState()

        LaunchedEffect(pagerState.currentPage) {
            val currentPage = pagerState.currentPage
            // 滚动到当前页对应的项，并以 120dp 的负偏移定位
            val offsetPx = with(density) { -120.dp.roundToPx() }
            // A negative offset keeps about 120 dp of the row before the selected tab in view
            // instead of putting the tab at the row's start.
            listState.animateScrollToItem(currentPage, offsetPx)
        }

        // 指示条的横向偏移与宽度（像素），由页面状态及记录的尺寸推导
        val containerSizeMap = remember { mutableStateMapOf<Int, Float>() }
        // Per-page values the tab row content fills; the indicator reads them through
        // interpolatePageValues.
        val textSizeMap = remember { mutableStateMapOf<Int, Float>() }
        
        // Remembered once, so the lambda keeps using the FloatRef made on the first composition;
        // it recomputes when the pager or map values it reads change.
        val containerW_H by remember { 
            derivedStateOf { 
                HotListScreens.interpolatePageValues(pagerState, lastPageRef, containerSizeMap, textSizeMap) 
            } 
        }

        // Edge color for the masks and the row background.
        val canvasColor = if (isDark) Color.Black else Color.White

        Box(
            modifier = Modifier
                .height(53.dp)
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(canvasColor),
            contentAlignment = Alignment.TopStart
        ) {
            // Snap flinging makes the tab row stop on a tab; tabs are 25 dp apart with 11 dp
            // padding at both ends.
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopStart),
                state = listState,
                contentPadding = PaddingValues(horizontal = 11.dp),
                horizontalArrangement = Arrangement.spacedBy(25.dp),
                flingBehavior = rememberSnapFlingBehavior(listState)
            ) {
                // Passes both value maps and the click flag in, so the tab content can record
                // values and mark clicks.
                HotListScreens.tabRowContent(
                    items,
                    coroutineScope,
                    pagerState,
                    containerSizeMap,
                    textSizeMap,
                    isClickRef,
                    density,
                    isDark,
                    this
                )
            }

            // 左右两侧渐变遮罩（宽 17×高 21，边缘为画布色，向内渐变为透明）
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(17.dp)
                    .height(21.dp)
                    .background(
                        Brush.horizontalGradient(
                            colors = listOf(
                                canvasColor,
                                Color.Transparent
                            )
                        )
                    )
            )
            // Mirrors the left mask: transparent on the inside, fading to the canvas color at the
            // right edge.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(17.dp)
                    .height(21.dp)
                    .background(
                        Brush.horizontalGradient(
                            colors = listOf(
                                Color.Transparent,
                                if (isDark) Color.Black else Color.White
                            )
                        )
                    )
            )

            // 指示条：宽度与横向偏移由像素值换算为 dp
            val indicatorHeight = 3.5.dp
            val indicatorBottomPadding = 8.dp
            val containerWidthDp = with(density) { containerW_H.second.toDp() }
            val containerStartOffsetDp = with(density) { containerW_H.first.toDp() }
            // Centers a 14 dp bar: a 60 dp container gives 23 dp on each side; under 14 dp the
            // padding is 0 and the bar takes the full width.
            val indicatorHorizontalPadding = maxOf((containerWidthDp - 14.dp) / 2f, 0.dp)

            // Width and offset come first and padding after, so the background fills only the
            // centered bar.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(bottom = indicatorBottomPadding)
                    .width(containerWidthDp)
                    .height(indicatorHeight)
                    .offset(x = containerStartOffsetDp)
                    .padding(horizontal = indicatorHorizontalPadding)
                    .background(
                        colorResource(Color2.color_0xFFFF002B),
                        RoundedCornerShape(2.dp)
                    )
            )
        }
    }

    /**
     * Six sample titles with the pager on page 0.
     */
    @Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
    @Composable
    private fun SelectionBarPreview() {
        val items = listOf("热播榜", "飙升榜", "新剧榜", "好剧榜", "好看榜", "月度榜")
        val pagerState = rememberPagerState(initialPage = 0, pageCount = { items.size })

        SelectionBar(
            pagerState = pagerState,
            items = items
        )
    }

    fun isFlagOn(state: MutableState<Boolean>): Boolean = readFlag(state)

    /**
     * Title bar with back button and rank title between two arrows. Its color follows the page's
     * rank unless the white tint is on; without a title it keeps its last text and color.
     */
    @Composable
    internal fun TopBar(
        onBackClick: () -> Unit,
        pagerState: PagerState,
        pageToIndex: (Int) -> Int,
        titles: List<String>,
        rankIndexes: List<RankIndex>,
        rankType: Int = 1,
        showTitle: Boolean = true,
        whiteTint: Boolean = false
    ) {
        val resDensity = LocalDensity.current
        // Starts from the label of the given rank type and is replaced by the page title once
        // titles show.
        val rankTitleState = remember { mutableStateOf(getRankLabelText(rankType)) }
        val initialColor = colorResource(id = getRankColorRes(rankType))
        // Remembered once, so the first rank color holds until a title color overwrites it.
        val colorState =
            remember { mutableStateOf(initialColor) }
        val currentPage = pagerState.currentPage
        val pageCount = titles.size

        // Runs on page, title count or showTitle changes; while showTitle is false the text is
        // left as it is.
        LaunchedEffect(currentPage, pageCount, showTitle) {
            if (!showTitle) return@LaunchedEffect
            // Reads the pager directly, so a blank or missing title falls back to the label of the
            // given rank type.
            val pageTitle = titles.getOrNull(pagerState.currentPage).orEmpty()
            setStringState(
                rankTitleState,
                if (pageTitle.isBlank()) getRankLabelText(rankType) else "围观$pageTitle"
            )
        }

        // The banner's font color wins over the page's tint resource; without a title the tint stays as it is.
        val titleColor =
            when {
                // White tint overrides every other color.
                whiteTint -> Color.White
                // A valid banner font color of the page wins; if it is missing or invalid the
                // color resource of the page's rank type is used.
                showTitle ->
                    parseColorOrNull(rankIndexes.getOrNull(currentPage)?.rankBannerFontColor)
                        ?: colorResource(id = getRankColorRes(pageToIndex(currentPage)))
                else -> null
            }
        // Written during composition only when a color was chosen, so a null color leaves the
        // earlier one in place.
        if (titleColor != null) setColorState(colorState, titleColor)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // The back icon is white with the tint, otherwise the dark resource color.
            IconButton(
                onClick = onBackClick,
                modifier = Modifier.size(28.dp)
            ) {
                Icon(
                    painter = painterResource(DrawableRes2.ic_back),
                    contentDescription = "back",
                    modifier = Modifier.size(28.dp),
                    tint = if (whiteTint) Color.White else colorResource(Color2.color_0xCC000000)
                )
            }
            // Centered in the bar regardless of the back button on the left.
            Row(
                modifier = Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(DrawableRes2.vector_left),
                    contentDescription = "",
                    modifier = Modifier.size(20.dp),
                    tint = readColorState(colorState)
                )
                Text(
                    text = getStateString(rankTitleState),
                    modifier = Modifier,
                    color = readColorState(colorState),
                    fontSize = with(resDensity) { 20.dp.toSp() },
                    fontWeight = FontWeight(600),
                    lineHeight = with(resDensity) { 27.dp.toSp() },
                )
                Icon(
                    painter = painterResource(DrawableRes2.vector_right),
                    contentDescription = "",
                    modifier = Modifier.size(20.dp),
                    tint = readColorState(colorState)
                )
            }
        }
    }

    /**
     * With no rank entries the title color comes from rank type 1 (page 0 through nextIndex) and
     * the text is that type's label.
     */
    @Composable
    @Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
    private fun TopBarPreview() {
        val previewTitles = listOf("热播榜", "飙升榜", "新剧榜", "好剧榜", "好看榜", "月度榜")
        val previewPagerState = rememberPagerState(initialPage = 0, pageCount = { countItems(previewTitles) })
        TopBar(
            onBackClick = { noop() },
            pagerState = previewPagerState,
            pageToIndex = { nextIndex(it) },
            titles = previewTitles,
            rankIndexes = emptyList()
        )
    }
    fun setBoolState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
    fun updateBoolState(state: MutableState<Boolean>, value: Boolean) = setBoolState(state, value)

    /**
     * Fills one page's lazy list: an optional label row, one row per item, and a footer only when
     * items exist.
     */
    fun buildHotListContent(
        pageName: String,
        items: SnapshotStateList<HotVideoItem>,
        density: Density,
        darkMode: Boolean,
        title: String,
        pageIndex: Int,
        defaultIndex: Int,
        selectedSubIndex: Int,
        rankType: Int,
        hasMoreState: Boolean,
        loadingMore: Boolean,
        scope: LazyListScope
    ) {
        // The label row appears only for a non-empty description.
        if (pageName.isNotEmpty()) {
            scope.item {
                ContentLabelItem(density, darkMode, pageName)
            }
        }
        // Rows are keyed by position, and every row reads its item from the shared list by index.
        scope.items(
            count = items.size
        ) { index ->
            ContentVideoItem(
                items,
                title,
                pageIndex,
                defaultIndex,
                selectedSubIndex,
                darkMode,
                index
            )
        }
        // No footer for an empty list.
        if (items.isNotEmpty()) {
            scope.item {
                ContentLoadingItem(
                    rankType,
                    hasMoreState,
                    loadingMore,
                    density,
                    darkMode
                )
            }
        }
    }

    fun isBoolStateSet(state: MutableState<Boolean>): Boolean = getStateFlag(state)

    /**
     * One tag chip; text and chip colors come from tagColors by the words in the tag.
     */
    @Composable
    fun VideoTagItem(
        list: List<String>,
        darkMode: Boolean,
        density: Density,
        scope: LazyItemScope,
        index: Int
    ) {
        // Index must be within the list; the lazy row passes indices from 0 to size - 1.
        val tag = list[index]
        val (textColor, backgroundColor) = tagColors(tag, darkMode)
        val fontSize = with(density) { 12.dp.toSp() }
        Text(
            text = tag,
            modifier = Modifier
                .background(backgroundColor, RoundedCornerShape(5.dp))
                .padding(horizontal = 6.dp, vertical = 2.dp),
            color = textColor,
            fontSize = fontSize,
            maxLines = 1
        )
    }

    /**
     * Preview version of buildHotListContent with a fixed label and a plain footer.
     */
    fun previewListContent(list: List<HotVideoItem>, density: Density, scope: LazyListScope) {
        scope.item {
            ContentPreviewLabelItem(density)
        }
        scope.items(list.size) { index ->
            ContentPreviewVideoItem(list, index)
        }
        scope.item {
            ContentPreviewLoadingItem(density)
        }
    }

    fun getStateFlag(state: MutableState<Boolean>): Boolean = state.value

    fun setStateFlag(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    fun getIntStateValue(state: MutableIntState): Int = state.intValue

    fun setIntStateValue(state: MutableIntState, value: Int) {
        state.intValue = value
    }

    fun updateFlag(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    fun getStateString(state: MutableState<String>): String = state.value

    fun setStringState2(state: MutableState<String>, value: String) {
        state.value = value
    }

    /**
     * Pauses the player on ON_PAUSE and plays it on ON_RESUME through a lifecycle observer; the
     * returned disposer is given the owner, observer and player.
     */
    fun bindPlayerLifecycle(
        owner: LifecycleOwner,
        player: Player,
        scope: DisposableEffectScope
    ): DisposableEffectResult {
        val observer = LifecycleEventObserver { source, event ->
            onPlayerLifecycleEvent(player, source, event)
        }
        // Adding to the owner's lifecycle means the observer is also told the current state as it
        // catches up.
        owner.lifecycle.addObserver(observer)
        return LifecycleObserverDisposer(owner, observer, player)
    }

    /**
     * Events other than pause and resume are ignored.
     */
    fun onPlayerLifecycleEvent(player: Player, owner: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> player.pause()
            Lifecycle.Event.ON_RESUME -> player.play()
            else -> {}
        }
    }

    /**
     * Wraps a texture render of the player in a FrameLayout for AndroidView; the URL text goes to
     * the surface binder.
     */
    fun createPlayerView(player: Player, text: String, ctx: Context): FrameLayout {
        val layout = FrameLayout(ctx)
        // Clips children to the layout's outline.
        layout.clipToOutline = true
        // Texture rendering from the lifecycle render factory.
        val render = LifeCycleRenderFactory.optRender(ctx, Player.RenderType.TEXTURE)
        // The binder waits on the render's surface with the player and URL.
        render.waitSurface(VideoSurfaceBinder(player, text))
        val view = render.asView()
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // The render view fills the frame and is centered in it.
        params.gravity = Gravity.CENTER
        layout.addView(view, params)
        return layout
    }

    /**
     * Retry action of the no-network screen; it requests the titles again.
     */
    fun requestTitleList(model: RankTitleListViewModel) {
        model.requestList()
    }

    /**
     * Error screen action; it requests the titles the same way.
     */
    fun reloadTitleList(model: RankTitleListViewModel) {
        model.requestList()
    }

    /**
     * Empty string for an index outside the list, so no label row is added.
     */
    fun getRankDesc(list: SnapshotStateList<RankIndex>, index: Int): String {
        return list.getOrNull(index)?.rankDesc ?: ""
    }

    fun keepIndex(index: Int): Int = index

    /**
     * Falls back to type 1 for an index outside the list, for example while titles are still
     * empty.
     */
    fun getRankType(list: SnapshotStateList<RankIndex>, index: Int): Int {
        return list.getOrNull(index)?.rankType ?: 1
    }

    /**
     * First entry with that type wins; no match gives an empty title.
     */
    fun getRankTitleByType(list: SnapshotStateList<RankIndex>, rankType: Int): String {
        return list.firstOrNull { it.rankType == rankType }?.rankTitle ?: ""
    }

    /**
     * Passes the indices of the items that are more than half visible to every registered listener.
     */
    fun notifyVisibleItems(page: Int, state: LazyListState) {
        // Copies the listeners under the lock and calls them outside it, so a listener can be
        // added or removed during the loop without affecting this pass.
        val listeners = synchronized(lock) {
            cachedItems.toList()
        }
        val visibleIndices = state.layoutInfo.visibleItemsInfo.filter { info ->
            if (info.size <= 0) {
                // Zero-size items are skipped, which also keeps the ratio below from dividing by
                // zero.
                return@filter false
            }
            val start = info.offset
            val end = info.offset + info.size
            val viewportStart = state.layoutInfo.viewportStartOffset
            val viewportEnd = state.layoutInfo.viewportEndOffset
            // Example: offset 100, size 200 and viewport 0 to 250 give min(300, 250) - max(100, 0)
            // = 150, and 150 / 200 = 0.75, so it counts; offset -120 gives 80 / 200 = 0.4 and does
            // not.
            val visible = min(end, viewportEnd) - max(start, viewportStart)
            visible > 0 && visible.toFloat() / info.size > 0.5f
        }.map { it.index }
        // Every listener gets the same page and indices; each one checks its own page and index.
        for (listener in listeners) {
            listener(page, visibleIndices)
        }
    }

    /**
     * Creating the lazy value on first access builds the client once; later calls return it.
     */
    fun getHttpClient(): OkHttpClient {
        return httpClientLazy.value
    }

    /**
     * Backed by the snapshot state above, so composables reading it recompose on change.
     */
    fun isBannerReady(): Boolean = bannerReadyState.value

    fun setBannerReady(ready: Boolean) {
        bannerReadyState.value = ready
    }

    /**
     * Rank type 4 and unknown types use the first image.
     */
    fun getHotListImageRes(rankType: Int): Int {
        return when (rankType) {
            1 -> DrawableRes2.hotlist_image1
            2 -> DrawableRes2.hotlist_image2
            3 -> DrawableRes2.hotlist_image3
            5 -> DrawableRes2.hotlist_image5
            6 -> DrawableRes2.hotlist_image6
            7 -> DrawableRes2.hotlist_image7
            else -> DrawableRes2.hotlist_image1
        }
    }

    /**
     * Null or blank text gives null; text that android.graphics.Color.parseColor rejects, such as
     * a missing '#', is caught and also gives null; "#FF0000" gives opaque red.
     */
    fun parseColorOrNull(text: String?): Color? {
        if (text != null && !text.isBlank()) {
            return try {
                Color(android.graphics.Color.parseColor(text))
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    /**
     * Interpolates the stored values of the current and the target page by the pager's scroll fraction.
     * Returns the second map's value first and the first map's value second.
     */
    fun interpolatePageValues(
        pagerState: PagerState,
        lastFraction: Ref.FloatRef,
        firstPageValues: SnapshotStateMap<Int, Float>,
        secondPageValues: SnapshotStateMap<Int, Float>
    ): Pair<Float, Float> {
        // While the pager moves, values are blended between two pages; at rest the current page's
        // values are returned as they are.
        if (pagerState.isScrollInProgress) {
            var fraction = pagerState.currentPageOffsetFraction
            // If current and target differ, the move starts from the current page; otherwise the
            // sign of the offset tells which neighbour the move comes from.
            val fromPage = when {
                pagerState.currentPage != pagerState.targetPage -> pagerState.currentPage
                fraction > 0f -> pagerState.currentPage + 1
                fraction < 0f -> pagerState.currentPage - 1
                else -> pagerState.currentPage
            }
            // Example: current 3, target 3, offset -0.4 gives from 2 and to 3; the fraction
            // becomes 0.6, which matches position 2.6.
            val toPage = when {
                pagerState.targetPage != fromPage -> pagerState.targetPage
                fraction > 0f -> fromPage + 1
                fraction < 0f -> fromPage - 1
                else -> fromPage
            }
            // Example: current 2, target 3, offset 0.3 keeps 0.3; going back (current 2, target 1,
            // offset -0.3) the fraction becomes 0.3; current 3, target 3, offset 0.4 gives from 4,
            // to 3 and 1 - 0.4 = 0.6.
            if (toPage > fromPage) {
                if (!(fraction >= 0f)) {
                    fraction += 1
                }
            } else if (fraction <= 0f) {
                fraction = -fraction
            } else {
                fraction = 1 - fraction
            }
            // A zero fraction mid-scroll uses the last non-zero fraction once and then clears it.
            if (abs(fraction) > 0f) {
                lastFraction.element = fraction
            } else {
                fraction = lastFraction.element
                lastFraction.element = 0f
            }
            // Pages missing from a map count as 0, so the result can move toward 0 before a page
            // records its value.
            val firstFrom = firstPageValues[fromPage] ?: 0f
            val firstValue = firstFrom + ((firstPageValues[toPage] ?: 0f) - firstFrom) * fraction
            val secondFrom = secondPageValues[fromPage] ?: 0f
            val secondValue = secondFrom + ((secondPageValues[toPage] ?: 0f) - secondFrom) * fraction
            // The second map's value comes first; SelectionBar uses it as the indicator offset and
            // the first map's value as its width.
            return Pair(secondValue, firstValue)
        }
        // Clears the kept fraction so the next scroll starts fresh.
        lastFraction.element = 0f
        val secondValue = secondPageValues[pagerState.currentPage] ?: 0f
        val firstValue = firstPageValues[pagerState.currentPage] ?: 0f
        return Pair(secondValue, firstValue)
    }

    /**
     * Rank type 4 and unknown types get the label of type 1.
     */
    fun getRankLabelText(position: Int): String {
        return when (position) {
            1 -> "围观热播榜"
            2 -> "围观飙升榜"
            3 -> "围观新剧榜"
            5 -> "围观好剧榜"
            6 -> "围观月度榜"
            7 -> "围观漫剧榜"
            else -> "围观热播榜"
        }
    }

    fun getIndicatorValues(state: State<Pair<Float, Float>>): Pair<Float, Float> = state.value

    /**
     * Rank type 4 and unknown types get the fallback color resource.
     */
    fun getRankColorRes(rankType: Int): Int {
        return when (rankType) {
            1 -> Color2.color_900024
            2 -> Color2.color_8D008D
            3 -> Color2.color_0E7782
            5 -> Color2.color_274D82
            6 -> Color2.color_057514
            7 -> Color2.color_823F0E
            else -> Color2.color_0xFF000000
        }
    }

    /**
     * Text and background colors of a rank tag, chosen by the words the tag contains.
     */
    @Composable
    private fun tagColors(text: String, darkMode: Boolean = false): Pair<Color, Color> {
        // The first matching branch wins: a tag containing both "热播" and "新剧" gets the "热播"
        // colors.
        return when {
            // Example from the preview: "今日上新" contains "上新" and gets the new-drama colors, and
            // "连续霸榜" gets the top-chart colors.
            text.contains("热播") -> Pair(
                colorResource(Color2.rank_tag_hot_drama),
                colorResource(if (darkMode) Color2.rank_tag_hot_drama_bg_dark else Color2.rank_tag_hot_drama_bg)
            )
            text.contains("新剧") || text.contains("上新") -> Pair(
                colorResource(Color2.rank_tag_new_drama),
                colorResource(if (darkMode) Color2.rank_tag_new_drama_bg_dark else Color2.rank_tag_new_drama_bg)
            )
            text.contains("霸榜") -> Pair(
                colorResource(Color2.rank_tag_top_chart),
                colorResource(if (darkMode) Color2.rank_tag_top_chart_bg_dark else Color2.rank_tag_top_chart_bg)
            )
            text.contains("收藏") -> Pair(
                colorResource(Color2.rank_tag_likes),
                colorResource(if (darkMode) Color2.rank_tag_likes_bg_dark else Color2.rank_tag_likes_bg)
            )
            else -> Pair(
                colorResource(if (darkMode) Color2.color_0x66FFFFFF else Color2.color_0x66000000),
                colorResource(if (darkMode) Color2.color_0x0DFFFFFF else Color2.color_0x0D000000)
            )
        }
    }

    /**
     * Adds one item per tab title to the row, each drawn by the same TabItemContent instance; its
     * darkModeState parameter is the click flag from SelectionBar.
     */
    fun tabRowContent(
        list: List<String>,
        coroutineScope: CoroutineScope,
        pagerState: PagerState,
        firstPageValues: SnapshotStateMap<Int, Float>,
        secondPageValues: SnapshotStateMap<Int, Float>,
        darkModeState: MutableState<Boolean>,
        density: Density,
        darkMode: Boolean,
        lazyRow: LazyListScope
    ) {
        val tab = TabItemContent(
            list,
            coroutineScope,
            pagerState,
            firstPageValues,
            secondPageValues,
            darkModeState,
            density,
            darkMode
        )
        // Keys are not set (null), and the content type comes from ListItemGetter over the titles.
        lazyRow.items(list.size, null, ListItemGetter(list)) { i -> tab.invoke(this, i) }
    }
}

/**
 * Writes a string state; the top bar uses it to set the title text.
 */
fun setStringState(target: MutableState<String>, value: String) {
    target.value = value
}

/**
 * Returns the list size; the top bar preview uses it for the pager count.
 */
fun countItems(collection: List<*>): Int {
    return collection.size
}

/**
 * Reads a color state; the top bar uses it for the icon and text colors.
 */
fun readColorState(target: MutableState<Color>): Color {
    return target.value
}

fun setColorState(target: MutableState<Color>, colorValue: Color) {
    target.value = colorValue
}

/**
 * Passes its arguments by position: selectedTabIndex becomes the top bar's rankType,
 * showBackButton its showTitle and showFilterButton its white tint.
 */
@Composable
fun TopBarWithFlags(
    onBackPressed: () -> Unit,
    pagerState: PagerState,
    getCurrentRank: (Int) -> Int,
    tabList: List<String>,
    rankList: List<RankIndex>,
    selectedTabIndex: Int,
    showBackButton: Boolean,
    showFilterButton: Boolean,
) {
    HotListScreens.TopBar(
        onBackPressed,
        pagerState,
        getCurrentRank,
        tabList,
        rankList,
        selectedTabIndex,
        showBackButton,
        showFilterButton,
    )
}

/**
 * One row of a rank list: place, poster, title, heat, rank tags and description. A tap opens the
 * drama's play page; the row reports its exposure once it shows on its page. The row that the page
 * was opened for (defaultPosition on defaultPage) is tinted.
 */
@Composable
private fun VideoItem(
    item: HotVideoItem,
    position: Int,
    currentTabKey: String,
    page: Int,
    defaultPage: Int,
    defaultPosition: Int,
    darkMode: Boolean,
    heatLabelDownward: Boolean
) {
    // The context is used to open the play page on tap.
    val context = LocalContext.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // Registers this row's exposure listener; a new item, position or page disposes the old one
    // and registers again.
    DisposableEffect(item, position, page) {
        HotListScreens.registerExposureListener(page, position, currentTabKey, item, scope, this)
    }
    val textColor = colorResource(if (darkMode) Color2.color_0xE6FFFFFF else Color2.color_0xE6000000)
    val subColor = colorResource(if (darkMode) Color2.color_0x66FFFFFF else Color2.color_0x66000000)
    // Fire icon and formatted score, drawn in the title row or on its own row depending on
    // heatLabelDownward; a null score shows as 0.
    val heat = @Composable {
        Icon(
            painter = painterResource(DrawableRes2.ic_hot_fire),
            contentDescription = "hot",
            modifier = Modifier.size(14.dp),
            tint = colorResource(Color2.color_0xFFFF002B)
        )
        Text(
            text = FormatUtils.formatToWanNoUnit(item.score ?: 0),
            color = subColor,
            fontSize = with(density) { 12.dp.toSp() },
            maxLines = 1
        )
    }
    // Only the default row on the default page gets the light tint; a tap anywhere on the row
    // opens the play page.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (page == defaultPage && position == defaultPosition) {
                    colorResource(if (darkMode) Color2.color_0x0DFFFFFF else Color2.color_0x0D000000)
                } else {
                    Color.Transparent
                }
            )
            .clickable {
                HotListScreens.openPlayDetail(scope, context, item, position, currentTabKey)
            }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Shows the one-based rank in a fixed 32 dp column, so titles line up for one- and
        // two-digit ranks.
        Text(
            modifier = Modifier.width(32.dp),
            text = (position + 1).toString(),
            color = when (position) {
                // Ranks 1 to 3 (positions 0 to 2) get their own colors; the rest use the secondary
                // text color.
                0 -> colorResource(Color2.color_0xFFFF002B)
                1 -> colorResource(Color2.color_0xFFFF612E)
                2 -> colorResource(Color2.color_0xFFFF9F05)
                else -> subColor
            },
            fontSize = with(density) { 16.dp.toSp() },
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
        // Poster at 75 by 100 dp, cropped, with a gray background while loading.
        AsyncImage(
            model = item.vertPoster,
            contentDescription = item.title,
            modifier = Modifier
                .width(75.dp)
                .height(100.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color.LightGray),
            contentScale = ContentScale.Crop
        )
        Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    modifier = Modifier.weight(1f),
                    text = item.title.orEmpty(),
                    color = textColor,
                    fontSize = with(density) { 15.dp.toSp() },
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Heat next to the title when it is not shown below.
                if (!heatLabelDownward) heat()
            }
            // A null tag list counts as empty, and then no tag row is drawn.
            val tags = item.rankTag.orEmpty()
            if (tags.isNotEmpty()) {
                LazyRow(
                    modifier = Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Each tag is drawn with its index into the same list.
                    items(tags.size) { i -> HotListScreens.VideoTagItem(tags, darkMode, density, this, i) }
                }
            }
            // Heat on its own row under the tags when placed downward.
            if (heatLabelDownward) {
                Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) { heat() }
            }
            Text(
                modifier = Modifier.padding(top = 4.dp),
                text = item.description.orEmpty(),
                color = subColor,
                fontSize = with(density) { 12.dp.toSp() },
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Label row at the top of a page; its color switches with the dark flag.
 */
@Composable
private fun LazyItemScope.ContentLabelItem(density: Density, labelStyle: Boolean, label: String) {
    Text(
        modifier = Modifier
            .height(24.dp)
            .padding(start = 16.dp),
        text = label,
        fontSize = with(density) { 12.dp.toSp() },
        color = colorResource(
            id = if (labelStyle) {
                Color2.color_0x99FFFFFF
            } else {
                Color2.color_0x99000000
            }
        )
    )
}

/**
 * Maps the list arguments onto VideoItem: tabIndex is the row's page, pageIndex and cardIndex
 * choose the tinted row, and the heat placement comes from the remote config.
 */
@Composable
private fun LazyItemScope.ContentVideoItem(
    data: SnapshotStateList<HotVideoItem>,
    label: String,
    tabIndex: Int,
    pageIndex: Int,
    cardIndex: Int,
    labelStyle: Boolean,
    index: Int,
) {
    VideoItem(
        data[index],
        index,
        label,
        tabIndex,
        pageIndex,
        cardIndex,
        labelStyle,
        RemoteConfigManager.instance.rankHeatLabelDownward
    )
}

/**
 * Footer under a list: its first argument is the rank type, then hasMore and the load-more flag;
 * it shows the done text unless the rank type is 6 with more data.
 */
@Composable
private fun LazyItemScope.ContentLoadingItem(pageIndex: Int, refresh: Boolean, pagerLoading: Boolean, density: Density, labelStyle: Boolean) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(137.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Example: rank type 2 with more data still shows the done text; type 6 with more data
        // shows a spinner only while loading more and is otherwise blank.
        if (pageIndex != 6 || !refresh) {
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = stringResource(id = Strings.text_loaddata_done),
                fontSize = with(density) { 13.dp.toSp() },
                lineHeight = with(density) { 17.dp.toSp() },
                color = colorResource(
                    id = if (labelStyle) {
                        Color2.color_0x66FFFFFF
                    } else {
                        Color2.color_0x66000000
                    }
                )
            )
        } else if (pagerLoading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.Center),
                color = Color.LightGray,
                strokeWidth = 3.dp,
            )
        }
    }
}

/**
 * Preview of a page with four sample rows, a label row and the footer.
 */
@Composable
@Preview(backgroundColor = 0xFFFFFFFF, showBackground = true)
private fun ContentPreview() {
    val densityPreview = LocalDensity.current

    // One sample item filled by position; the copies below change title, tags, description, score
    // and rank tag.
    val data = HotVideoItem(
        "玄天至尊玄天至尊玄天至尊玄天至尊玄天至尊玄天至尊玄天至尊",
        null,
        "1",
        1L,
        listOf("热播", "都市"),
        listOf("张三", "李四"),
        null,
        "经历灭门、筋脉被毁后，秦羽意外觉醒神力！从此踏上修仙之路",
        null,
        null,
        "微剧",
        null,
        60,
        null,
        null,
        null,
        120,
        0,
        "男频",
        null,
        null,
        256,
        128,
        1024,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        98600,
        listOf("新剧"),
        null,
        null,
        null,
        null,
        null,
        false,
        99999,
        null,
        1232134,
    )

    // Rank tags in the samples cover the hot, top-chart and new-drama tag colors.
    val list = listOf(
        data,
        data.copy(
            "霸道总裁的甜心娇妻",
            null,
            "2",
            2L,
            listOf("甜宠", "都市"),
            description = "豪门恩怨，爱恨纠葛，一段跌宕起伏的故事",
            score = 76200,
            rankTag = listOf("连续霸榜"),
        ),
        data.copy(
            "都市逆袭之路",
            null,
            "3",
            3L,
            listOf("逆袭", "都市", "爽文"),
            description = "从落魄青年到商业帝国，看他如何一步步逆袭人生",
            score = 52100,
            rankTag = listOf("今日上新"),
        ),
        data.copy(
            "普通排名的剧",
            null,
            "4",
            4L,
            listOf("悬疑", "推理"),
            description = "一部普通排名的剧，讲述平凡人的不平凡故事",
            score = 3200,
            rankTag = listOf("连续霸榜"),
        ),
    )

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        HotListScreens.previewListContent(list, densityPreview, this)
    }
}

/**
 * Fixed sample label for the preview.
 */
@Composable
private fun LazyItemScope.ContentPreviewLabelItem(density: Density) {
    Text(
        modifier = Modifier
            .height(24.dp)
            .padding(start = 16.dp),
        text = "根据全网热度排序，每日更新",
        fontSize = with(density) { 12.dp.toSp() },
        color = colorResource(id = Color2.color_0x99000000)
    )
}

/**
 * Default page and row are -1, so no row is tinted; the heat label sits below the tags.
 */
@Composable
private fun LazyItemScope.ContentPreviewVideoItem(data: List<HotVideoItem>, index: Int) {
    VideoItem(data[index], index, "热播榜", 0, -1, -1, false, true)
}

/**
 * Footer of the preview with the done text only.
 */
@Composable
private fun LazyItemScope.ContentPreviewLoadingItem(density: Density) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(137.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            modifier = Modifier.align(Alignment.Center),
            text = stringResource(id = Strings.text_loaddata_done),
            fontSize = with(density) { 13.dp.toSp() },
            lineHeight = with(density) { 17.dp.toSp() },
            color = colorResource(id = Color2.color_0x66000000)
        )
    }
}

/**
 * Written by setSelected.
 */
@JvmField
var isDebug: Boolean = false

/**
 * Stores the value in isDebug.
 */
fun setSelected(v: Boolean) {
    isDebug = v
}

/**
 * Reads an int state.
 */
fun readInt(s: MutableIntState): Int = s.intValue

/**
 * Writes a Boolean state.
 */
fun writeFlag(s: MutableState<Boolean>, v: Boolean) {
    s.value = v
}

/**
 * The cast throws if the state holds something other than a Boolean.
 */
fun readFlag(s: MutableState<*>): Boolean = s.value as Boolean

/**
 * Writes an int state.
 */
fun writeInt(s: MutableIntState, v: Int) {
    s.intValue = v
}

// HTTP client that resolves hosts through the cached DNS fallback and reports events to it
fun createHttpClient(): OkHttpClient =
    OkHttpClient.Builder()
        .eventListenerFactory(DnsIpCache.eventListenerFactory)
        .dns(DnsIpCache.fallbackDns)
        .build()

