/*
 * Builds a search/filter screen as a paged grid of items, with a collapsed reset bar and a popup
 * holding the full filter bar. FilterScreen owns the popup and reset-bar state. FilterContent owns
 * the grid, pull-to-refresh and the hint text, which it builds from the view model's selected
 * indexes once the header rows scroll out of view. FilterContent passes that hint, with a
 * scroll-to-top action, up through onTextSelected. buildGridContent picks which grid items to emit
 * from the view model's loading, empty and paging flags. runVisibleItemsCallbacks maps items that
 * are more than half visible to list indexes and hands them to the callbacks in FilterCacheHolder,
 * holding FilterCacheHolder.lock.
 */
package app.filter.ui

import android.app.Activity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel

import app.homescreen.LottiePullToRefreshIndicator
import app.mainpage.view.NoNetworkScreen
import app.device.AppHelper
import app.config.RemoteConfigManager
import androidx.activity.compose.LocalActivity
import pagescroll.TrackPageScroll
import app.res.R
import app.common.res.R as CommonR
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@Composable
fun FilterScreen(
    filterViewModel: FilterViewModel,
    searchText: String = "",
    onBack: (() -> Unit)? = null,
    onSearch: (() -> Unit)? = null
) {
    // isSquare is true only when no search text is given. In that case the top title bar is
    // omitted, the header takes two grid rows instead of one, and the popup is not offset
    // downward.
    val isSquare = searchText.isEmpty()
    val isDark = RemoteConfigManager.isHomeDarkMode
    // BarUtils reports the status bar height in pixels, so it is converted through the current
    // density to get dp padding for the root Column.
    val statusBarHeight = with(LocalDensity.current){ BarUtils.getStatusBarHeight().toDp() }
    // hintText and showReset are written only through handleFilterSelectedStateChanged. A
    // non-empty hintText is what makes the ResetBar appear. showReset keeps the matching
    // scroll-to-top action for DelayedResetJob.
    val hintText = remember { mutableStateOf("") }
    val showReset = remember { mutableStateOf<(suspend () -> Unit)?>(null) }
    val showPopup = remember { mutableStateOf(false) }
    // The activity is handed to NetworkStateReceiver together with the model and the connectivity
    // flag.
    val context = LocalActivity.current as Activity
    val scope = rememberCoroutineScope()
    // This is a snapshot taken on first composition. Later it is updated by the receiver
    // registered below and by the retry button on the no-network page.
    val isConnected = remember { mutableStateOf(NetworkUtils.isConnected()) }
    LaunchedEffect(Unit) {
        // Runs once each time the screen enters composition. It clears the record of already
        // reported items before registering the connectivity observer under the key
        // "FilterScreen".
        FilterCacheHolder.reportedItems.clear()
        // 注册网络连接状态有变化时的回调
        NetworkConnectivityReceiver.observer("FilterScreen", NetworkStateReceiver(filterViewModel, context, isConnected))
    }
    
    // 列表数量变化后，有数据时延迟清空高亮数量
    LaunchedEffect(filterViewModel.stateList.size) {
        // The effect is keyed on the list size, so each size change cancels a pending wait and
        // starts a new one. For example, if a page arrives 1500ms after the previous one, the
        // highlight count is cleared 2000ms after the second arrival. An empty list leaves the
        // count as it is.
        val list = filterViewModel.stateList
        if (list.isNotEmpty()) {
            //有数据，隔2000ms，再清空高亮数量
            delay(2000)
            filterViewModel.setHighlightsCount(0)
        }
    }

    Column(
        modifier = Modifier
            .padding(top = statusBarHeight)
            .navigationBarsPadding()
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top
    ) {
        if (!isSquare) {
            TopAction(onBack, searchText, isDark)
        }
        // The no-network page replaces the content only when offline with nothing loaded. If items
        // are already present, they stay visible while offline.
        if (!isConnected.value && filterViewModel.stateList.isEmpty()) {
            NoNetworkScreen(Modifier.fillMaxSize(),isDark) {
                handleNoNetworkRetryClick(filterViewModel, isConnected)
            }
        } else {
            // Box stacks the ResetBar over the top edge of FilterContent instead of pushing the
            // grid down.
            Box {
                //页面内容
                FilterContent(
                    filterViewModel,
                    isSquare,
                    isDark,
                    onTextSelected = { text, selectedOnCall ->
                        handleFilterSelectedStateChanged(hintText, showReset, text, selectedOnCall)
                    },
                    onRetry = onSearch
                )
                //选中态重置条
                if (hintText.value.isNotEmpty()){
                    // clipToBounds keeps the bar from drawing above its slot while it slides in
                    // from an offset of minus its own height.
                    Column(
                        modifier = Modifier.clipToBounds()
                    ) {
                        // The bar slides up out of view while the popup is open and returns when
                        // showPopup goes back to false.
                        AnimatedVisibility(
                            visible = !showPopup.value,
                            enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
                            exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut()
                        ) {
                            //重置
                            ResetBar(hintText.value, isDark) {
                                // Tapping the reset bar only opens the popup; the hint itself is
                                // left unchanged.
                                handleResetBarVisibilityChanged(showPopup)
                            }
                        }
                    }
                }
            }
            //高级筛选弹窗
            if (showPopup.value) {
                // contentVisible starts false and is set to true by the first effect. This gives
                // AnimatedVisibility a false-to-true change, so the enter slide plays.
                val contentVisible = remember { mutableStateOf(false) }
                LaunchedEffect(Unit) {
                    contentVisible.value = true
                }
                // 筛选内容隐藏后延迟关闭弹窗
                if (!contentVisible.value) {
                    // Dismissing sets contentVisible to false, and this effect waits 300ms so the
                    // exit slide can finish before the Popup is removed. On the very first frame
                    // this branch is also entered, but its effect is cancelled when contentVisible
                    // turns true and the branch leaves composition.
                    LaunchedEffect(Unit) {
                        delay(300)
                        showPopup.value = false
                    }
                }
                // focusable = true lets the popup receive back presses, which arrive through
                // onDismissRequest.
                Popup(
                    onDismissRequest = {
                        handlePopupDismissRequest(contentVisible)
                    },
                    properties = PopupProperties(focusable = true)
                ) {
                    // The scrim is drawn first and the filter column on top of it. Off the square
                    // layout, both are shifted down by 66.dp, which roughly matches TopAction's
                    // 10.08dp padding plus its 56dp height, so the title row stays uncovered.
                    Box(modifier = Modifier.fillMaxSize()) {
                        // 半透明遮罩，点击后隐藏筛选内容
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(top = if (isSquare) 0.dp else 66.dp)
                                .background(colorResource(CommonR.color.black_50_transparent))
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) {
                                    // Tapping the scrim has the same effect as a dismiss request,
                                    // with no ripple because indication is null.
                                    handlePopupDismissRequest(contentVisible)
                                }
                        )
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.TopCenter)
                                .padding(top = if (isSquare) 0.dp else 66.dp)
                        ) {
                            AnimatedVisibility(
                                visible = contentVisible.value,
                                modifier = Modifier.fillMaxWidth(),
                                enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
                                exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut()
                            ) {
                                // The second argument is the action FilterBar invokes. It launches
                                // DelayedResetJob in this screen's coroutine scope with the stored
                                // scroll action and the popup flag.
                                FilterBar(
                                    filterViewModel,
                                    { scope.launch(block = DelayedResetJob(showReset, showPopup)) },
                                    Modifier
                                        .background(if (isDark) Color.Black else Color.White)
                                        .padding(bottom = 12.dp),
                                    isDark
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Hosts the pull-to-refresh grid and keeps a local hint text. It reports that hint upward through
 * onTextSelected only when it changes between empty and non-empty, because of the scroll position
 * checks at the end.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FilterContent(
    model: FilterViewModel,
    isSquare: Boolean,
    isDark: Boolean = false,
    onTextSelected: (String, suspend () -> Unit) -> Unit,
    onRetry: (() -> Unit)? = null
) {
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    // 列表顶部筛选栏所占的条目数
    val headerCount = if (isSquare) 2 else 1
    // In the square layout, the grid opens at index 1, past the first header row. This happens
    // unless the stored setting "library_filterbar_hide" is true; otherwise it opens at index 0.
    val gridState = rememberLazyGridState(
        initialFirstVisibleItemIndex = if (isSquare && !SettingUtils.getBoolean("library_filterbar_hide", false)) 1 else 0
    )
    val hintText = remember { mutableStateOf("") }
    
    val pullState = rememberPullToRefreshState()
    // This local flag drives the indicator. A pull or a tab refresh sets it, and the end of a
    // request clears it.
    val isRefreshing = remember { mutableStateOf(false) }
    
    // 监听请求加载状态：结束后重置刷新状态
    LaunchedEffect(model.stateRequestLoading) {
        // This also runs on first composition. If no request is in flight at that point, both the
        // local flag and the model's tab-refresh flag are reset.
        if (!model.stateRequestLoading) {
            isRefreshing.value = false
            model.setTabRefreshing(false)
        }
    }
    
    // Tab 触发刷新时展示刷新状态
    LaunchedEffect(model.isTabRefreshing) {
        if (model.isTabRefreshing) {
            isRefreshing.value = true
        }
    }
    
    // A pull shows the indicator at once and asks the model for a fresh list. The indicator then
    // waits for stateRequestLoading to go false.
    val onRefresh: () -> Unit = {
        isRefreshing.value = true
        model.requestList()
    }
    
    PullToRefreshBox(
        isRefreshing = isRefreshing.value,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize(), // 强制填充父容器
        state = pullState,
        indicator = {
            LottiePullToRefreshIndicator(
                pullState,
                isRefreshing.value,
                Modifier.align(Alignment.TopCenter)
            )
        }
    ) {
        // 以 gridState 为 key 监听列表滚动状态
        LaunchedEffect(gridState, ScrollStateObserver(gridState, model, headerCount))
        
        // 监听滚动到顶部事件
        LaunchedEffect(model.scrollToTop, ScrollToTopJob(model, gridState))
        
        // The two effects above restart only when their keys change. ScrollToTopJob runs again
        // each time model.scrollToTop changes, and the scroll observer keeps the block from its
        // first composition while gridState stays the same.
        TrackPageScroll(gridState, "drama_library")

        // The grid uses 6 columns on square screens and 3 otherwise. Header, loading and footer
        // items span maxLineSpan, so they fill a whole row either way.
        LazyVerticalGrid(
            columns = GridCells.Fixed(if (AppHelper.isSquareScreen()) 6 else 3),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(11.dp)
        ) {
            // 使用统一的 item 渲染逻辑
            buildGridContent(
                isSquare = isSquare,
                model = model,
                isDark = isDark,
                onRetry = onRetry,
                density = density
            )
        }

        // 请求加载状态变化时的处理
        LaunchedEffect(model.stateRequestLoading, ReloadIfIdleJob(model, gridState, headerCount))
    }
    
    // 筛选栏已滚出可视区域且尚未生成提示文本
    val scrollCondition = gridState.firstVisibleItemIndex > headerCount - 1 &&
            hintText.value.isEmpty()
    
    // With headerCount 2, this fires once the first visible index is 2 or more, meaning both
    // header rows are scrolled out; with headerCount 1, it fires at index 1. The empty-hint check
    // makes the hint build only once per scroll-out, so later filter changes are not reflected
    // until the user scrolls back.
    if (scrollCondition) {
        // The audience, tag, type and episode entries are skipped at index 0, while the sort entry
        // is added even at index 0. For example, audience 2, tags 0, order 1 and types 0 give
        // audienceStateList[2] followed by U+00B7 and then orderList[1]. Bounds checks drop any
        // index outside its list.
        hintText.value = buildList {
            //人群
            if (model.audienceStateIndex > 0 && model.audienceStateIndex < model.audienceStateList.size) {
                add(model.audienceStateList[model.audienceStateIndex])
            }
            //标签
            if (model.tagsStateIndex > 0 && model.tagsStateIndex < model.tagsStateList.size) {
                add(model.tagsStateList[model.tagsStateIndex])
            }
            //排序
            if (model.orderStateIndex < model.orderList.size) {
                add(model.orderList[model.orderStateIndex])
            }
            //项目类型
            if (model.shortPlayTypesStateIndex > 0 && model.shortPlayTypesStateIndex < model.shortPlayTypesList.size) {
                add(model.shortPlayTypesList[model.shortPlayTypesStateIndex])
            }
            //集数
            if (model.isEpisodeFilterEnabled && model.episodeCountsStateIndex > 0 && model.episodeCountsStateIndex < model.episodeCountsList.size) {
                add(model.episodeCountsList[model.episodeCountsStateIndex])
            }
        }.joinToString("\u00b7")
        // The lambda scrolls back to item 0. Once it runs, the first visible index drops below
        // headerCount and the branch below clears the hint.
        onTextSelected(hintText.value) {
            gridState.scrollToItem(0, 0)
        }
    } else if (gridState.firstVisibleItemIndex <= headerCount - 1 &&
        hintText.value.isNotEmpty()
    ) {
        // Back at the header, an empty hint is reported, so FilterScreen stops showing the
        // ResetBar.
        hintText.value = ""
        onTextSelected(hintText.value) {
            gridState.scrollToItem(0, 0)
        }
    }
}

/**
 * The emit order fixes item indexes. First come headerCount header rows, then one small loading
 * row while stateChange is set, then either a single placeholder or empty item, or the list items
 * followed by at most one footer. runVisibleItemsCallbacks depends on this order to offset
 * indexes.
 */
private fun LazyGridScope.buildGridContent(
    isSquare: Boolean,
    model: FilterViewModel,
    isDark: Boolean,
    onRetry: (() -> Unit)?,
    density: Density
) {
    if (isSquare){
        // 人群与标签筛选栏铺满一行
        item(
            span = { GridItemSpan(maxLineSpan) }
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 2.dp, top = 14.dp)
            ) {
                FilterBarAudienceAndTags(model, dark = isDark)
            }
        }
        // 排序与类型筛选栏铺满一行
        item(
            span = { GridItemSpan(maxLineSpan) }
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 2.dp)
            ) {
                FilterBarSortAndType(model, dark = isDark)
            }
        }
    }else{
        // 筛选栏铺满一行
        item(
            span = { GridItemSpan(maxLineSpan) }
        ) {
            FilterBar(model, dark = isDark)
        }
    }
    
    // stateChange 时额外插入一个加载项
    if (model.stateChange) {
        // This row sits right after the headers, which is why visible-index mapping adds 1 while
        // stateChange is true.
        item(
            span = { GridItemSpan(maxLineSpan) },
            content = FilterScreenComposables.smallLoadingItem
        )
    }

    //初始化加载中或者接口加载中且没数据的时候 展示加载占位
    if (model.stateInitLoading || (model.stateList.isEmpty() && model.stateRequestLoading && !model.stateChange)) {
        //加载中展示占位
        item(
            span = { GridItemSpan(maxLineSpan) },
            content = FilterScreenComposables.loadingPageItem
        )
    }else{
        // The empty state is shown only when no load placeholder applies and there are no items.
        if (model.stateList.isEmpty()) {
            //无数据时显示空状态
            item(
                span = { GridItemSpan(maxLineSpan) },
                content = FilterScreenComposables.emptyStateItem
            )
        }else{
            items(model.stateList.size){ index ->
                // 接近列表末尾时加载下一页
                if (!model.stateLoadDone && index > model.stateList.size - 3) {
                    model.loadList()
                }
                // Each card gets 14dp of top and 2dp of bottom padding, because the grid sets only
                // horizontal spacing.
                Box(modifier = Modifier.padding(top = 14.dp, bottom = 2.dp)) {
                    ItemCard(model, index, isSquare, isDark, onRetry)
                }
            }
            //全部加载完成 footer
            if (model.stateLoadDone){
                item(
                    span = { GridItemSpan(maxLineSpan) }
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(137.dp)
                    ) {
                        Text(
                            text = stringResource(R.string.text_loaddata_done),
                            modifier = Modifier.align(Alignment.Center),
                            color = if (isDark) Color.White.copy(alpha = 0.5f) else colorResource(R.color.color_0x66000000),
                            fontSize = with(density) {
                                // Converting dp to sp divides by the font scale, so this text
                                // keeps a fixed dp size regardless of the user's font-size
                                // setting.
                                13.dp.toSp()
                            },
                            lineHeight = with(density) {
                                17.dp.toSp()
                            }
                        )
                    }
                }
            }else if (model.stateLoadLoading){
                //加载更多
                item(
                    span = { GridItemSpan(maxLineSpan) },
                    content = FilterScreenComposables.footerLoadingItem
                )
            }
        }
    }
}

/**
 * 保存筛选提示文本及对应的回到顶部操作
 */
private fun handleFilterSelectedStateChanged(
    hintText: MutableState<String>,
    showReset: MutableState<(suspend () -> Unit)?>,
    text: String,
    selectedOnCall: (suspend () -> Unit)
) {
    // Both values are set together so that the bar text and the stored scroll action always
    // describe the same hint.
    hintText.value = text
    showReset.value = selectedOnCall
}

/**
 * 展示无网络页面里的 重试视图点击触发 触发判断当前是否有网并且重新请求数据
 */
private fun handleNoNetworkRetryClick(model: FilterViewModel, isConnected: MutableState<Boolean>) {
    // Connectivity is rechecked at click time. The list is initialised with an empty string only
    // when online; otherwise the flag stays false and the no-network page remains.
    isConnected.value = NetworkUtils.isConnected()
    if (isConnected.value) {
        model.init("")
    }
}

/**
 * 重置条点击触发 展开高级筛选
 */
private fun handleResetBarVisibilityChanged(showPopup: MutableState<Boolean>) {
    // Setting showPopup to true makes FilterScreen compose the Popup, and its first effect then
    // starts the enter animation.
    showPopup.value = true
}

/**
 * 弹窗请求关闭或点击遮罩时 先隐藏筛选内容
 */
private fun handlePopupDismissRequest(contentVisible: MutableState<Boolean>) {
    // This only hides the content. The Popup itself is removed by FilterScreen's 300ms delayed
    // effect once this flag is false.
    contentVisible.value = false
}


@Composable
private fun TopAction(
    onBack: (() -> Unit)?,
    hintText: String = stringResource(R.string.text_filter_title),
    isDark: Boolean = false
) {
    // The 56dp box plus 10.08dp top padding gives the title row about 66dp, which the popup offset
    // in FilterScreen lines up with.
    Box(
        modifier = Modifier
            .padding(top = 10.08.dp)
            .fillMaxWidth()
            .height(56.dp)
    ) {
        // The back button appears only when onBack is given. The title is centred in the Box on
        // its own, so it stays centred with or without the button.
        onBack?.let {
            IconButton(
                it,
                Modifier
                    .padding(start = 16.dp)
                    .size(40.dp)
                    .padding(6.dp)
                    .align(Alignment.CenterStart)
            ) {
                val active =
                    if (isDark) Color.White.copy(alpha = 0.95f) else Color.Black.copy(alpha = 1f)
                Icon(
                    painter = painterResource(id = R.drawable.ic_back),
                    contentDescription = "back",
                    tint = active,
                    modifier = Modifier
                        .size(28.dp)
                )
            }
        }
        // 将文字锁定在正中央
        Text(
            text = hintText,
            modifier = Modifier
                .align(Alignment.Center),
            color = if (isDark) Color.White.copy(alpha = 0.95f) else Color.Black.copy(alpha = 1f),
            fontSize = with(LocalDensity.current) {
                // The title size is fixed in dp terms through the same dp-to-sp conversion, so
                // font scaling does not resize it.
                20.dp.toSp()
            },
            lineHeight = with(LocalDensity.current) {
                27.dp.toSp()
            })
    }
}

@Composable
private fun ResetBar(
    hintText: String ,
    isDark: Boolean = false,
    onClick: () -> Unit,
    ) {
    // The whole 43dp bar is clickable with no ripple, and the hint and triangle icon are centred
    // together as one Row.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(43.dp)
            .background(if (isDark) Color.Black else Color.White)
            .clickable(interactionSource = null, indication = null) { onClick() }
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.align(Alignment.Center)
        ) {

            Text(
                text = hintText,
                fontSize = with(LocalDensity.current) {
                    14.dp.toSp()
                },
                lineHeight = with(LocalDensity.current) {
                    19.dp.toSp()
                },
                color = if (isDark) Color.White.copy(alpha = 0.6f) else Color.Black,
            )

            Spacer(modifier = Modifier.width(3.29.dp))

            // In light mode, Color.Unspecified keeps the drawable's own colours instead of tinting
            // it.
            Icon(
                painter = painterResource(id = R.drawable.ic_inverted_triangle),
                contentDescription = "",
                tint = if (isDark) Color.White.copy(alpha = 0.6f) else  Color.Unspecified
            )

        }

    }
}


/**
 * 运行可见项回调
 */
internal fun runVisibleItemsCallbacks(
    gridState: LazyGridState,
    model: FilterViewModel,
    insertedCountBeforeFirstItemAtEmpty: Int
) {
    // The lock serialises this pass with other users of FilterCacheHolder.lock. runBlocking keeps
    // the caller's thread blocked until every callback has returned.
    synchronized(FilterCacheHolder.lock) {
        runBlocking {
            // The offset is one higher while the extra loading row is present. For example, in the
            // square layout with stateChange set, the offset is 3, so grid index 5 maps to list
            // index 2.
            val insertedCountBeforeFirstItem = insertedCountBeforeFirstItemAtEmpty + if (model.stateChange) 1 else 0
            
            // 筛选可见高度超过自身一半的条目
            val candidatesList = gridState.layoutInfo.visibleItemsInfo.filter { item ->
                if (item.size.height > 0) {
                    // Zero-height items are rejected before the ratio is computed, which avoids
                    // dividing by zero.
                    val itemTopY = item.offset.y
                    val itemBottomY = itemTopY + item.size.height
                    // 可视范围
                    val viewportStart = gridState.layoutInfo.viewportStartOffset
                    val viewportEnd = gridState.layoutInfo.viewportEndOffset
                    // 计算可见部分的高度
                    val visibleTop = maxOf(itemTopY, viewportStart)
                    val visibleBottom = minOf(itemBottomY, viewportEnd)
                    // Only the part of the item inside the viewport counts. For example, a 200px
                    // item at offset -80 with the viewport starting at 0 has 120px visible, giving
                    // a ratio of 0.6, so it is kept; exactly 100px (0.5) is not.
                    val visibleHeight = visibleBottom - visibleTop
                    visibleHeight > 0 && visibleHeight.toFloat() / item.size.height.toFloat() > 0.5f
                } else false
            }

            // 将过滤后的列表转换为List<Int>
            val visibles = candidatesList.map { item ->
                // 减去列表前插入的条目数
                item.index - insertedCountBeforeFirstItem
            }.filter { it >= 0 }
            // Every registered callback receives the same index list, in the collection's
            // iteration order, while the lock is still held.
            for (callback in FilterCacheHolder.callbacks) {
                callback.invoke(visibles)
            }
        }
    }
}
