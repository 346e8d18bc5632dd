/*
 * Shows one "mine" list (history, collection or brand) as a lazy grid of short-video cards, or as
 * an empty or no-network placeholder when the view model's list is empty. MineSubviewScreen picks
 * between emptyListContent and a LazyVerticalGrid. buildGridContent fills that grid with a header
 * spacer, one VideoItemCard per list entry and a load-state footer, and cards near the end request
 * the next page. Exposure goes through ExposeState: each card registers a listener under its lock,
 * and the screen calls onIdle when scrolling stops or when the visible tab settles. Edit mode
 * lives in DownloadActionTarget: a long press enters it, taps toggle selected ids, and a top bar
 * and a bottom delete bar act on the selection.
 */
package app.mine.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import app.collect.CollectAndHistoryManager
import app.collect.getThemeLocal
import app.collect.trackNameForTab
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.mainpage.view.CommonDialog
import app.mainpage.view.EmptyScreen
import app.mainpage.view.NoNetworkScreen
import app.mine.state.DownloadActionTarget
import app.mine.state.ExposeState
import app.mine.state.MineListViewModel
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.EventMainNavBar
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CollectViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.HistoryViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.MineBrandViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Adds grid items in a fixed order: a full-width spacer headerHeight dp tall, one cell per
 * stateList entry, then at most one full-width footer. headerHeight is a raw dp number, the
 * edit-mode top padding, and is 0 outside edit mode. The color States are read with .value inside
 * the item lambdas, so a running color animation is read where each item composes.
 */
private fun buildGridContent(
    vm: MineListViewModel,
    headerHeight: Float,
    exposeState: ExposeState,
    editState: DownloadActionTarget,
    pageTrackId: String,
    channelTab: String,
    isDark: Boolean,
    textColor: State<Color>,
    secondaryColor: State<Color>,
    density: Density,
    loadingColor: State<Color>,
    scope: LazyGridScope
) {
    // maxLineSpan makes the spacer fill the whole row, whether the grid has 3 or 6 columns.
    scope.item(
        span = { GridItemSpan(maxLineSpan) }
    ) {
        // 顶部间隔
        Spacer(Modifier.height(headerHeight.dp))
    }

    // A null span gives every card the default single cell.
    scope.items(
        count = vm.stateList.size,
        span = null
    ) { index ->
        // 接近列表末尾时加载下一页
        if (!vm.stateLoadDone && index >= vm.stateList.size - 3) {
            // Each of the last three items calls loadList when it composes and stateLoadDone is
            // false. For example, with 30 entries, indexes 27, 28 and 29 each trigger the call.
            vm.loadList()
        }
        // Every stateList entry is cast to ShortVideoVO, so an entry of any other type throws
        // ClassCastException here.
        VideoItemCard(
            vm = vm,
            exposeState = exposeState,
            editState = editState,
            vo = vm.stateList[index] as ShortVideoVO,
            index = index,
            pageTrackId = pageTrackId,
            channelTab = channelTab,
            isDark = isDark,
            textColor = textColor.value,
            secondaryColor = secondaryColor.value
        )
    }

    // stateLoadDone wins over stateLoadLoading. When both are false, no footer item is added at
    // all.
    if (vm.stateLoadDone) {
        scope.item(
            span = { GridItemSpan(maxLineSpan) }
        ) {
            // 没有更多数据的底部间隔
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(137.dp)
            ) {
                // Converting dp to sp through density divides by the font scale, so the footer
                // text keeps a fixed 13dp size whatever the user's font-size setting.
                Text(
                    text = stringResource(Strings.text_loaddata_done),
                    modifier = Modifier.align(Alignment.Center),
                    color = loadingColor.value,
                    fontSize = with(density) { 13.dp.toSp() },
                    lineHeight = with(density) { 17.dp.toSp() }
                )
            }
        }
    } else if (vm.stateLoadLoading) {
        scope.item(
            span = { GridItemSpan(maxLineSpan) }
        ) {
            // 加载中

        }
    }
}

/**
 * Chooses the empty placeholder or the grid based on dataState.stateList. The grid uses
 * lazyAnimationGridState except on low-end devices. pagerState and pageTrackId decide whether this
 * tab is the current one before exposure is reported, and currentTabVisibility further gates the
 * delayed report. isTopBannerPadding only affects the empty placeholder's top padding.
 */
@SuppressLint("FrequentlyChangingValue")
@Composable
fun MineSubviewScreen(
    mainViewModel: MainViewModel,
    dataState: MineListViewModel,
    exposeState: ExposeState,
    editState: DownloadActionTarget,
    currentTabVisibility:MutableState<Boolean>,
    lazyAnimationGridState: LazyGridState,
    pagerState:PagerState,
    channelTab :String,
    pageTrackId:String,
    isTopBannerPadding: MutableState<Boolean>
) {

    // region Compose State

    val context = LocalContext.current
    // Used for every dp/px conversion (exposure offsets, status bar height) and every dp-to-sp
    // text size below.
    val density = LocalDensity.current
    // 黑夜模式
    val isDarkMode = getThemeLocal().current
    // Every theme-driven color here animates over the same 450 ms tween, so a dark-mode switch
    // fades the background and texts together.
    val emptyBackgroundColor by animateColorAsState(
        targetValue = if (isDarkMode) Color.Black else Color.White,
        tween(450), label = "mineEmptyBackground"
    )
    // Kept as State objects rather than delegated values, so that buildGridContent can pass them
    // on and each card reads the current value itself.
    val mineGridItemTextColor = animateColorAsState(
        targetValue = if(isDarkMode)colorResource(Color2.color_0xE6FFFFFF) else Color.Black,
        tween(450), label = "mineSubviewPrimaryText"
    )
    val mineGridItemSecondTextColor = animateColorAsState(
        targetValue = colorResource(if(isDarkMode) Color2.color_0x80FFFFFF else Color2.color_0x66000000),
        tween(450), label = "mineSubviewSecondaryText"
    )
    val mineGridItemColor = animateColorAsState(
        targetValue = colorResource(if(isDarkMode) Color2.color_0x66FFFFFF else Color2.color_0x66000000),
        tween(450), label = "mineSubviewLoadDoneText"
    )


    // BarUtils returns the status bar height in pixels. toDp turns it into the unit used by the
    // edit bar and the header spacer.
    val statusHeight = density.run { BarUtils.getStatusBarHeight().toDp() }
    // 编辑窗口顶部间隔
    val editTopPadding = if(editState.isEditingState) (statusHeight + 52.dp) else 0.dp

    // Shared by the bottom delete bar, which sets it to true, and CommonDialog, which receives the
    // MutableState itself.
    val isShowDeleteTips = remember { mutableStateOf(false) }

    // endregion Compose State

    // region Compose UI

    // 列表为空
    if (dataState.stateList.isEmpty()) {
        // The empty case still uses a lazy list, holding a single item built by emptyListContent,
        // so the placeholder sits on the animated background.
        LazyColumn(Modifier.fillMaxSize().background(emptyBackgroundColor)) {
            // 暨空页面
            emptyListContent(
                isTopBannerPadding,
                dataState,
                isDarkMode,
                mainViewModel,
                this
            )
        }
    } else {
        // 列表不为空
        val modifier = Modifier
            .then(if(editState.isEditingState) Modifier.navigationBarsPadding() else Modifier)
            .fillMaxSize()

        // Stacks the grid and the edit bar in one Box. The bar is drawn over the grid's top edge.
        // The header spacer (statusHeight + 52dp) plus the grid's 16dp vertical spacing starts the
        // first row at statusHeight + 68dp, just under the bar's statusHeight + 64dp.
        Box(modifier) {
            // In light mode the background becomes a light gray while editing and stays white
            // otherwise. In dark mode it is always black. The edit bar reuses this color.
            val gridBackgroundColor by animateColorAsState(
                targetValue = if (isDarkMode) Color.Black else{
                    if (editState.isEditingState) colorResource(Color2.color_0xFFF7F7F7) else colorResource(Color2.color_0xFFFFFFFF)},
                tween(450), label = "mineGridBackground"
            )
            Box(
                Modifier
                    .fillMaxSize()
                    .background(gridBackgroundColor)
            ) {
                // 低端机使用独立的列表状态
                val isLowEndDevice = remember { AppHelper.isLowEndDevice() }
                // Low-end devices get a fresh grid state starting at item 0, offset 0. Other
                // devices use the caller's state. Wrapping it in remember keeps the first instance
                // passed, even if a different one arrives later.
                val gridState =
                    if (isLowEndDevice) {
                        rememberLazyGridState(0,0)
                    } else {
                        remember { lazyAnimationGridState }
                    }
                // snapshotFlow emits isScrollInProgress, and distinctUntilChanged plus the filter
                // let through only false values. onIdle therefore runs once when the effect starts
                // (the initial false) and again each time a scroll ends.
                LaunchedEffect(gridState) {
                    snapshotFlow { gridState.isScrollInProgress }
                        .distinctUntilChanged()
                        .filter { !it }
                        .collect {
                            // 滚动结束后上报曝光
                            if (trackNameForTab(pagerState.currentPage) == pageTrackId) {
                                // The offset is the edit bar padding in pixels, truncated to Int.
                                // For example, a 24dp status bar at density 2.75 gives (24 + 52) ×
                                // 2.75 = 209 px. Outside edit mode it is 0.
                                exposeState.onIdle(gridState, with(density) {
                                    editTopPadding.toPx()
                                }.toInt())
                            }
                        }
                }

                // 暨数据列表
                LazyVerticalGrid(
                    columns = GridCells.Fixed(if (AppHelper.isSquareScreen()) 6 else 3),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 14.dp),
                    state = gridState,
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(11.dp),
                ) {
                    // editTopPadding.value is the bare dp number, which buildGridContent turns
                    // back into dp for the header spacer.
                    buildGridContent(
                        vm = dataState,
                        headerHeight = editTopPadding.value,
                        exposeState = exposeState,
                        editState = editState,
                        pageTrackId,
                        channelTab,
                        isDark = isDarkMode,
                        textColor = mineGridItemTextColor,
                        secondaryColor = mineGridItemSecondTextColor,
                        density = density,
                        loadingColor = mineGridItemColor,
                        scope = this
                    )
                }

                // Restarts whenever the page, loading flag, visibility or filter changes. A
                // restart cancels a pending delay, so exposure is reported only after these inputs
                // have stayed unchanged for one second while loaded, visible and on this tab.
                LaunchedEffect(
                    pagerState.currentPage,
                    dataState.stateRequestLoading,
                    currentTabVisibility.value,
                    dataState.currentFilterOptions
                ) {
                    if (!dataState.stateRequestLoading && currentTabVisibility.value) {
                        val pageId = trackNameForTab(pagerState.currentPage)
                        if (pageId==pageTrackId) {
                            delay(1000)
                              exposeState.onIdle(gridState, with(density) {
                                  editTopPadding.toPx()
                              }.toInt())
                        }
                    }
                }
            }

            // 暨编辑窗口
            AnimatedVisibility(
                visible = editState.isEditingState,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(statusHeight + 64.dp)
                    .clickable(interactionSource = null, indication = null) { }
                    .background(gridBackgroundColor)
                    .padding(top = statusHeight),
                enter = fadeIn(animationSpec = tween(300)),
                exit = fadeOut(animationSpec = tween(300))
            ) {
                // Lays out three parts over the grid background: select-all on the left, title and
                // selected count in the middle, done on the right.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp)
                ) {
                    // 全选
                    Text(
                        text = if(editState.isFullSelectedState) "取消全选" else "全选",
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .clickable(interactionSource = null, indication = null) {
                                // Only flips the flag. What that does to selectedIdStateSet is
                                // decided inside DownloadActionTarget.
                                editState.isFullSelectedState = !editState.isFullSelectedState
                            },
                        color = if (isDarkMode) Color.White else Color.Black,
                        fontSize = with(density) { 17.dp.toSp() },
                        lineHeight = with(density) { 23.dp.toSp() }
                    )
                    // The title is chosen by the runtime type of editState. The count line
                    // recomposes as selectedIdStateSet changes.
                    Column(
                        Modifier
                            .align(Alignment.Center)
                            .fillMaxSize()
                            .fillMaxHeight()
                            .padding(top = 8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // 暨历史浏览
                        Text(
                            text = if(editState is HistoryViewModel) "编辑全部历史" else "编辑全部收藏",
                            color = if (isDarkMode) Color.White else Color.Black,
                            fontSize = with(density) { 20.dp.toSp() },
                            lineHeight = with(density) { 27.dp.toSp() }
                        )
                        // 选择计数
                        Text(
                            "已选择 ${editState.selectedIdStateSet.size} 个",
                            color = colorResource(if (isDarkMode) Color2.color_0x99FFFFFF else Color2.color_0x99000000),
                            fontSize = with(density) { 13.dp.toSp() },
                            lineHeight = with(density) { 17.dp.toSp() }
                        )

                    }
                    // 取消
                    Text(
                        text = "完成",
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .clickable(interactionSource = null, indication = null) {
                                // If cancel clears isEditingState, the bar fades out over 300 ms
                                // and the effect below removes the bottom delete bar.
                                editState.cancel()
                            },
                        color = if (isDarkMode) Color.White else colorResource(Color2.color_0xFF000000),
                        fontSize = with(density) { 17.dp.toSp() },
                        lineHeight = with(density) { 23.dp.toSp() }
                    )
                }
            }

            // 编辑状态切换时更新底部删除栏和导航栏颜色
            LaunchedEffect(editState.isEditingState) {
                // Runs on every change of isEditingState. Entering edit mode installs the delete
                // bar and the nav bar color. Leaving edit mode removes the bar.
                if (editState.isEditingState) {
                    // The bottom delete bar is installed only when the main tab index is 3. On
                    // other tabs, entering edit mode leaves the main bottom box untouched.
                    if (mainViewModel.currentMainTab != 3) return@LaunchedEffect
                    // The lambda given to setMainBottomBox reads selectedIdStateSet when it
                    // composes. The delete control's enabled state and its 1.0 or 0.3 alpha
                    // therefore follow the current selection.
                    mainViewModel.setMainBottomBox {
                        // 底部删除操作栏
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(80.dp)
                                .clickable(interactionSource = null, indication = null) { }
                                .background(colorResource(if (isDarkMode) Color2.color_0xFF1A1A1A else Color2.color_0xFFFFFFFF))
                        ) {
                            Column(
                                Modifier
                                    .align(Alignment.Center)
                                    .wrapContentWidth()
                                    .fillMaxHeight()
                                    .padding(top = 8.dp)
                                    .clickable(
                                        interactionSource = null,
                                        indication = null,
                                        enabled = editState.selectedIdStateSet.isNotEmpty()
                                    ) {
                                        // Opens only the confirmation dialog. With an empty
                                        // selection the clickable is disabled, so taps do nothing.
                                        isShowDeleteTips.value = true
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Icon(
                                    painter = painterResource(DrawableRes2.ic_delete),
                                    contentDescription = "",
                                    modifier = Modifier.size(26.dp),
                                    tint = colorResource(Color2.color_FF002B).copy(
                                        alpha = if (editState.selectedIdStateSet.isNotEmpty()) 1.0f else 0.3f
                                    )
                                )
                                Text(
                                    text = "删除",
                                    color = colorResource(Color2.color_FF002B).copy(
                                        alpha = if (editState.selectedIdStateSet.isNotEmpty()) 1.0f else 0.3f
                                    ),
                                    fontSize = with(density) { 11.dp.toSp() },
                                    lineHeight = with(density) { 15.dp.toSp() }
                                )
                            }
                        }
                    }
                    // Posts the nav bar color matching the delete bar, together with !isDarkMode,
                    // through the default EventBus.
                    EventBus.getDefault().post(EventMainNavBar(
                        context.getColor(if(isDarkMode) Color2.color_0xFF1A1A1A else Color2.color_0xFFFFFFFF)
                        , !isDarkMode
                    ))

                } else {
                    // Clears the bottom box on any tab. The nav bar color is restored only on main
                    // tab 3: black in dark mode, the light resource color otherwise.
                    mainViewModel.setMainBottomBox(null)

                    if (mainViewModel.currentMainTab == 3) {
                        EventBus.getDefault().post(EventMainNavBar(
                            (if(isDarkMode) Color.Black.toArgb() else context.getColor(Color2.color_0xF5F5F5F5))
                            , !isDarkMode
                        ))
                    }
                }
            }
        }
    }

    // 删除提示弹窗
    if (isShowDeleteTips.value) {
        // Shown while isShowDeleteTips is true. The second callback calls
        // editState.reportSelected(); the first callback is empty.
        CommonDialog(
            isShowDeleteTips,
            "确认删除",
            "同账号其他设备也将同步删除",
            "取消",
            "确认删除",
            {
            },
            {
                editState.reportSelected()
            },
            isDarkMode
        )
    }
    // endregion Compose UI
}

/**
 * Emits one item whose top padding is 100dp when isTopBannerPadding is true and 150dp otherwise.
 * The explicit scope parameter, not the extension receiver, is what receives the item.
 */
private fun LazyListScope.emptyListContent(
    isTopBannerPadding: MutableState<Boolean>,
    dataState: MineListViewModel,
    isDarkMode: Boolean,
    model:MainViewModel,
    scope: LazyListScope
) {
    scope.item {
        Box(
            Modifier
                .padding(top = if (isTopBannerPadding.value) 100.dp else 150.dp)
                .fillMaxSize()
        ) {
            // A non-null filter is checked first, so any filtered list, of whatever type, shows
            // the action button, which calls switchToTab(0). When no branch matches, the Box stays
            // blank.
            if (dataState.currentFilterOptions != null) {
                // 处于筛选状态时显示找短剧按钮
                EmptyScreen(
                    modifier = Modifier.fillMaxSize(),
                    title = "",
                    desc = "无相关历史记录",
                    actionText = "找短剧",
                    painter = painterResource(DrawableRes2.ic_empty_data),
                    isDark = isDarkMode,
                    onAction = {
                        model.switchToTab(0)
                    }
                )
            } else if (dataState is HistoryViewModel) {
                // Unfiltered, empty history list.
                EmptyScreen(
                    modifier = Modifier
                        .fillMaxSize(),
                    title = "",
                    desc = "暂无浏览历史",
                    painter = painterResource(DrawableRes2.ic_empty_data),
                    isDark = isDarkMode
                )
            } else if (dataState is CollectViewModel) {
                // Unfiltered, empty collection list.
                EmptyScreen(
                    modifier = Modifier.fillMaxSize(),
                    title = "",
                    desc = "暂无收藏记录",
                    painter = painterResource(DrawableRes2.ic_empty_data),
                    isDark = isDarkMode,
                )
            } else if (dataState is MineBrandViewModel) {
                // 厂牌可能无网络
                if(!model.isNetworkConnectedState.value) {
                    // Shown for brand lists when isNetworkConnectedState is false. Retrying calls
                    // dataState.requestList().
                    NoNetworkScreen(
                        modifier = Modifier
                            .fillMaxSize(),
                        isDark = isDarkMode,
                        onAction = {dataState.requestList()}
                    )
                } else {
                    // The message depends on brandFilterLabels: a non-empty set yields the "no
                    // content for this brand" text, and an empty set yields the "no followed
                    // brands" text.
                    EmptyScreen(
                        modifier = Modifier.fillMaxSize(),
                        title = "",
                        desc = if(dataState.brandFilterLabels.isNotEmpty()) "该厂牌暂无内容"
                        else "暂无已关注厂牌",
                        painter = painterResource(DrawableRes2.ic_empty_data),
                        isDark = isDarkMode
                    )
                }
            }
        }
    }
}

/**
 * 我的页面列表中的短剧卡片
 */
@Composable
private fun VideoItemCard(
    vm:MineListViewModel,
    exposeState: ExposeState,
    editState: DownloadActionTarget,
    vo: ShortVideoVO,
    index: Int,
    pageTrackId: String,
    channelTab: String,
    isDark: Boolean,
    textColor: Color,
    secondaryColor: Color,
) {

    // Keyed on vo alone. A new vo disposes the old listener and adds a new one. If only index
    // changes, the listener keeps the index captured when it was created.
    DisposableEffect(vo) {
        // Reports this card's exposure once it is among the rows shown when scrolling stops.
        val listener: suspend (List<Int>) -> Unit = { ExposureTracker(index, exposeState, vo, pageTrackId, channelTab)(it) }
        // Every add and every remove of a listener in this file holds scrollIdleListenerListLock.
        synchronized(exposeState.scrollIdleListenerListLock) {
            exposeState.scrollIdleListenerList.add(listener)
        }
        onDispose {
            // Removing the same lambda instance that was added means a disposed card never
            // receives later idle callbacks.
            synchronized(exposeState.scrollIdleListenerListLock) {
                exposeState.scrollIdleListenerList.remove(listener)
            }
        }
    }

    val context = LocalContext.current
    val density = LocalDensity.current

    val coroutineScope = rememberCoroutineScope()

    // 监听下线状态
    val showLossState = remember { mutableStateOf(false) }

    // The flag is set from isCollected for this oneId. While it is true, the card shows the
    // offline overlay and a tap starts no playback.
    LaunchedEffect(vo) {
        showLossState.value = CollectAndHistoryManager.isCollected(vo.oneId)
    }
    val count = CollectAndHistoryManager.count
    // Re-checks the flag whenever the count read in this composition differs from the previous
    // one, so changes in the manager update cards that are already on screen.
    LaunchedEffect(count) {
        showLossState.value = CollectAndHistoryManager.isCollected(vo.oneId)
    }



    Column(
        Modifier
            .combinedClickable(
                interactionSource = null,
                indication = null,
                onLongClick = {
                    // 长按进入编辑状态，厂牌列表不可编辑
                    if (!editState.isEditingState && vm !is MineBrandViewModel) {
                        // A long press outside edit mode, on any list other than a brand list,
                        // enters edit mode with this card selected. In a one-item list, that
                        // single selection already equals stateList.size, so the full-selected
                        // flag becomes true.
                        editState.isEditingState = true
                        editState.selectedIdStateSet.add(vo.oneId)
                        editState.onlyResetFullSelectedChangeState(editState.selectedIdStateSet.size == vm.stateList.size)
                    }
                },
                onClick = {
                    if (editState.isEditingState) {
                        // In edit mode a tap toggles this card's id instead of playing it.
                        if (editState.selectedIdStateSet.contains(vo.oneId)) {
                            editState.selectedIdStateSet.remove(vo.oneId)
                            // Removing an id always means not everything is selected, so the flag
                            // is cleared without comparing sizes.
                            editState.onlyResetFullSelectedChangeState(false)
                        } else {
                            editState.selectedIdStateSet.add(vo.oneId)
                            // With 12 entries and 11 selected, adding the 12th makes the sizes
                            // equal, and the flag is set to true.
                            editState.onlyResetFullSelectedChangeState(editState.selectedIdStateSet.size == vm.stateList.size)
                        }
                    } else {
                        // A tap on a card whose flag is true does nothing.
                        if (showLossState.value) {
                            // 已下线，不可播放
                        } else {
                            val pageChannel = OneTrackAnalytics.lastPageInfo()
                            // A blank pageTrackId falls back by tab: "history" maps to
                            // center_history, and any other value maps to center_collection.
                            var channel = pageTrackId
                            if (channel.isBlank()){
                                channel = if (channelTab == "history")
                                    "center_history" else "center_collection"
                            }

                            // If the last recorded page is this channel, its from_page is used.
                            // Otherwise that last page itself becomes the source. A null page info
                            // yields null.
                            val fromPage =
                                if(pageChannel?.get("page") == channel) pageChannel?.get("from_page")
                                else pageChannel?.get("page")

                            coroutineScope.launch {
                            }

                            // The position passed is 1-based (index + 1). The episode defaults to
                            // 1 when recommendEpisodeNumber is null.
                            PlayDetailActivity.startPlayDetail(
                                context,
                                vo.oneId,
                                index + 1,
                                vo.recommendEpisodeNumber ?: 1,
                                traceId = vo.traceId,
                                traceKv = vo.traceKv
                            )

                        }
                    }
                }
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The fixed aspect ratio gives every poster the same height, so cells in a row line up.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(0.7080745f),
        ){
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. Together with the
            // 400×533 decode size, this bounds each poster's bitmap memory. The placeholder
            // background follows RemoteConfigManager.isHomeDarkMode, not isDark.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(vo.vertPoster)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .size(400, 533)
                    .build(),
                contentDescription = vo.title,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp))
                    .background(if(RemoteConfigManager.isHomeDarkMode) Color(0xFF262626) else Color.LightGray) ,
                contentScale = ContentScale.Crop,
            )
            // A translucent rounded overlay with an icon and label covers the poster while the
            // flag is true. It is darker in dark mode.
            if(showLossState.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            color = colorResource(if(isDark) Color2.color_0x80000000 else Color2.color_0x4D000000),
                            shape = RoundedCornerShape(8.dp)
                        )
                ) {
                    Column(
                        Modifier
                            .align(Alignment.Center)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            painter = painterResource(id = DrawableRes2.ic_no_data),
                            contentDescription = "",
                            modifier = Modifier.size(32.dp),
                            tint = colorResource(Color2.color_0xFFFFFFFF)
                        )
                        Text(
                            text = "内容下线了",
                            modifier = Modifier,
                            color = colorResource(Color2.color_0xFFFFFFFF),
                            fontSize = with(density) { 14.dp.toSp() },
                            lineHeight = with(density) { 20.dp.toSp() }
                        )
                    }
                }
            }

            // The selection badge appears only in edit mode, and its icon reflects whether this
            // card's id is in the selected set.
            if (editState.isEditingState) {
                // 暨编辑状态
                Image(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 8.5.dp, end = 8.dp)
                        .size(22.dp),
                    painter = painterResource(
                        if (editState.selectedIdStateSet.contains(vo.oneId)) {
                            DrawableRes2.ic_selected
                        } else {
                            DrawableRes2.ic_unselected
                        }
                    ),
                    contentDescription = ""
                )
            }
        }

        Spacer(modifier = Modifier.height(6.dp))
        // A null title shows the offline text when the flag is true and an empty string otherwise.
        Text(
            modifier = Modifier.fillMaxSize(),
            color = textColor,
            fontSize = with(density) { 14.dp.toSp() },
            fontWeight = FontWeight.Medium,
            text = vo.title ?: if (showLossState.value) "内容已下线" else "",
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            modifier = Modifier.fillMaxSize(),
            color = secondaryColor,
            fontSize = with(density) { 12.dp.toSp() },
            text = when {
                exposeState is MineBrandViewModel && vo.recommendEpisodeNumber == null -> "未观看"
                exposeState is MineBrandViewModel && vo.recommendEpisodeNumber == 0 -> "未观看"
                // When the watched episode equals the episode count, including the case where both
                // are null, the card reads as finished. Otherwise nulls print as 0; for example, 5
                // of 20 shows "5集/20集".
                vo.episodeCount == vo.recommendEpisodeNumber -> "已看完"
                else -> "${vo.recommendEpisodeNumber ?: 0}集/${vo.episodeCount ?: 0}集"
            },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}


// endregion Compose UI
