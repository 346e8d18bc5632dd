/*
 * Builds the offline-caching bottom sheet in Jetpack Compose: OfflineCachingScreen stacks a title
 * bar, a strip of 30-episode page tabs, a grid of episode cells and a bottom action bar in one
 * column, all driven by one OfflineCachingViewModel. The view model's videoList, download sets and
 * progress map feed every section, and the sections act on it only through select,
 * changeAllSelectStates and download. One LazyGridState created by the screen is shared: the grid
 * renders through it, while SelectorBar reads it to highlight its current page and launches jumps
 * on it when a tab is tapped. The bottom bar checks connectivity and estimated storage before
 * downloading, showing a toast or one of two dialogs when a check stops it.
 */
package app.download.bottomsheet

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.download.activity.DownloadManagerActivity
import com.torrerex.storyline.biz_mainpage.download.viewmodel.OfflineCachingViewModel
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlaybackTracker
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import app.common.res.ColorRes
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import app.config.RemoteConfigManager
import app.mainpage.view.CommonDialog
import app.device.AppHelper
import kotlinx.coroutines.launch

/**
 * 主内容区的视频集数网格。包含根据不同状态（预下载、下载中、已下载、未下载）显示对应角标图标的业务逻辑。
 *
 * @param columnScope 外层 Column 的作用域，使得可以使用 `weight` 修饰符。
 * @param lazyGridState 与选择器共享的 [LazyGridState] 对象，用于同步滚动。
 * @param model 离线缓存页的 ViewModel。
 * @param darkMode 是否处于深色模式。
 */
@Composable
private fun Content(columnScope: ColumnScope, lazyGridState: LazyGridState, model: OfflineCachingViewModel, darkMode: Boolean) {
    // Captured here because the click lambda below runs outside composition and needs a Context
    // for the toast.
    val context = LocalContext.current
    // Used to turn dp values into sp, so episode numbers render at a fixed dp size whatever the
    // system font scale is.
    val density = LocalDensity.current
    // 与外层 View 体系的嵌套滚动互通
    val nestedScrollInterop = rememberNestedScrollInteropConnection()
    // The grid takes twelve columns when AppHelper.isSquareScreen() is true and six otherwise. It
    // renders through the LazyGridState shared with SelectorBar, so the tab highlight follows this
    // grid's scrolling and tab taps move this grid.
    LazyVerticalGrid(
        columns = GridCells.Fixed(if (AppHelper.isSquareScreen()) 12 else 6),
        modifier = with(columnScope) { Modifier.fillMaxWidth().weight(1f) }
            .nestedScroll(nestedScrollInterop)
            .background(if (darkMode) colorResource(Color2.color_0xFF1A1A1A) else colorResource(Color2.color_0xFFFFFFFF)),
        state = lazyGridState,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp), // 水平间距
        verticalArrangement = Arrangement.spacedBy(12.dp) // 垂直间距
    ) {
        // Keys must be unique across the whole list, because the lazy grid throws if two items
        // report the same key. A duplicate episodeOneId in videoList would therefore fail at
        // layout.
        items(
            count = model.videoList.size,
            key = { index ->
                // 使用剧集的唯一ID作为key，确保选择状态正确
                model.videoList[index].episodeOneId
            }
        ) { index ->
            val video = model.videoList[index]
            // A cell counts as selected when its playOrder equals the view model's
            // currentPlayOrder, not when it is queued for download. The two are tracked
            // separately.
            val isSelected = model.currentPlayOrder.value == video.playOrder
            // The selected and unselected backgrounds differ only in alpha, and each has a
            // dark-mode and a light-mode variant, giving four colours in all.
            val itemBackgroundColor = if (isSelected) {
                if (darkMode) colorResource(Color2.color_0x1AFFFFFF)
                else colorResource(Color2.color_0x1A3D4B66)
            } else {
                if (darkMode) colorResource(Color2.color_0x0DFFFFFF)
                else colorResource(Color2.color_0x0D3D4B66)
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .background(itemBackgroundColor, RoundedCornerShape(8.dp))
                    .clickable {
                        // select returns a Result. A failure only shows a top toast, and a success
                        // needs no extra handling here, so whatever state select changes is left
                        // entirely to the view model.
                        val result = model.select(video)
                        if (result.isFailure) {
                            CustomToastUtil.showTop(context, "该集暂未解锁")
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The centred label is the episode's playOrder, not its position in the list. The
                // text is 16dp when AppHelper.isEnabled() is true and 14dp otherwise, converted to
                // sp through density.
                Text(
                    text = "${video.playOrder}",
                    modifier = Modifier.align(Alignment.Center),
                    color = if (darkMode) colorResource(Color2.color_0xCCFFFFFF) else colorResource(Color2.color_0xCC000000),
                    fontSize = with(density) { if (AppHelper.isEnabled()) 16.dp.toSp() else 14.dp.toSp() },
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = with(density) { 21.dp.toSp() }
                )
                // 角标图标
                if (model.downloadpre.contains(video.playOrder)) {
                    // 预下载 - 选中图标
                    Image(
                        painter = painterResource(DrawableRes2.ic_download_selected),
                        contentDescription = "",
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(2.dp)
                            .size(if (AppHelper.isEnabled()) 16.dp else 14.dp)
                    )
                }

                // The four bottom-end badges are checked independently. An order found in more
                // than one of downloadpre, downloading and downloaded draws each matching icon in
                // the same corner, with the later ones painted on top.
                if (model.downloading.contains(video.playOrder)) {
                    // 下载中 - 下载图标
                    Image(
                        painter = painterResource(DrawableRes2.ic_download_ing),
                        contentDescription = "",
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(2.dp)
                            .size(if (AppHelper.isEnabled()) 16.dp else 14.dp)
                    )
                    // The progress ring is drawn only once the order has an entry in
                    // downloadProgress. Passing progress as a lambda makes it read floatValue when
                    // the ring draws, and a null entry falls back to 0f. The ring's inner padding
                    // draws it 2dp inside the 14/16dp download icon.
                    if(model.downloadProgress.containsKey(video.playOrder)){
                        // 显示下载进度
                        CircularProgressIndicator(
                            progress = { model.downloadProgress[video.playOrder]?.floatValue ?: 0f },
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(2.dp)
                                .size(if (AppHelper.isEnabled()) 16.dp else 14.dp)
                                .padding(2.dp),
                            // 进度条颜色
                            color = colorResource(Color2.color_0xFFFF0000),
                            // 进度条宽
                            strokeWidth = 1.74.dp,
                            // 进度条背景色
                            trackColor = if (darkMode) colorResource(ColorRes.white_20_transparent) else colorResource(ColorRes.black_10_transparent),
                            // 进度条端点样式。
                            strokeCap = StrokeCap.Butt,
                            gapSize = 0.dp
                        )
                    }
                }

                // Cells in downloaded get the completed badge, and the check does not look at
                // downloading or downloadpre.
                if (model.downloaded.contains(video.playOrder)) {
                    // 已下载 - 已下载完成图标
                    Image(
                        painter = painterResource(DrawableRes2.ic_download_complate),
                        contentDescription = "",
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(2.dp)
                            .size(if (AppHelper.isEnabled()) 16.dp else 14.dp)
                    )
                }

                // The grey placeholder icon appears only when the order is in none of the three
                // sets, so exactly the cells with no download badge get it.
                if (!model.downloadpre.contains(video.playOrder) &&
                    !model.downloading.contains(video.playOrder) &&
                    !model.downloaded.contains(video.playOrder)
                ) {
                    // 右下角：未下载状态图标
                    Icon(
                        painter = painterResource(DrawableRes2.ic_download_unselected),
                        contentDescription = "",
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(2.dp)
                            .size(if (AppHelper.isEnabled()) 16.dp else 14.dp),
                        tint = if (darkMode) colorResource(Color2.color_0x33FFFFFF)
                        else colorResource(Color2.color_0x1A000000)
                    )
                }

                // Only payStatus value 2 draws the lock icon at the top end. This check is
                // separate from every download badge, so a locked cell can show both.
                if (video.payStatus == 2) {
                    // 右上角：锁图标
                    Icon(
                        painter = painterResource(DrawableRes2.ic_download_lock),
                        contentDescription = "",
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .size(if (AppHelper.isEnabled()) 20.dp else 18.dp),
                        tint = if (darkMode) colorResource(Color2.color_0x33FFFFFF)
                        else colorResource(Color2.color_0x1A000000)
                    )
                }
            }
        }
    }
}

/**
 * 选集栏上侧标签。
 *
 * 负责展示分页标签列表，如 1-30, 31-60 等。支持根据选中页自动滚动，
 * 同时点击标签可快速跳转到对应页。
 * @param lazyGridState 由当前选择器传入的 [LazyGridState] 对象，用于同步滚动。
 * @param model 离线缓存页的 ViewModel。
 * @param darkMode 是否为深色模式。
 */
@Composable
private fun SelectorBar(lazyGridState: LazyGridState, model: OfflineCachingViewModel, darkMode: Boolean) {
    // --- 1. 定义所有核心参数 ---
    val episodeTotalCount = model.videoList.size
    // Fixed page size for the tab strip. It also drives the tab index derived from grid scrolling
    // and the range labels.
    val episodesPerTab = 30
    // This is a ceiling division. For example, 65 episodes give (65 + 29) / 30 = 3 tabs, covering
    // list indices 0–29, 30–59 and 60–64, and an empty list gives 0 tabs.
    val tabCount = if (episodeTotalCount == 0) 0 else (episodeTotalCount + episodesPerTab - 1) / episodesPerTab

    // --- 2. 创建和获取 Selector Bar 自身的必要工具 ---
    // a) Selector Bar 自身的滚动状态，以及点击标签时驱动 Grid 跳转的协程作用域
    val lazyListState = rememberLazyListState()
    // This scope belongs to SelectorBar's composition. Jumps launched from tab clicks run in it
    // and are cancelled if the bar leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // --- 3. 建立与 Grid 滚动状态的单向联动 ---
    // a) 计算出当前 Grid 滚动位置对应的 Tab 索引
    val currentTabIndex by remember {
        // derivedStateOf re-reads the grid's layout info on every scroll change, but notifies
        // readers only when the resulting tab index changes. Scrolling inside one page therefore
        // does not recompose the tabs.
        derivedStateOf {
            // With no visible items this falls back to 0, and the episodeTotalCount > 0 guard
            // below keeps that fallback from counting as reaching the end.
            val lastVisibleIndex = lazyGridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // 从 grid 状态获取首行显示的那个视频项的全局索引。
            // LazyGridState.firstVisibleItemIndex 代表的是第一个可见 item 的索引，即使它被部分滚出视图。
            val firstVisibleItemIndex = lazyGridState.firstVisibleItemIndex
            // Reaching the last item wins over the first visible row. With 65 episodes, if the
            // first visible index is 50 but index 64 is on screen, the result is tab 2 rather than
            // 50 / 30 = 1, so the final short page can be highlighted.
            if (episodeTotalCount > 0 && lastVisibleIndex == episodeTotalCount - 1) {
                // 如果最后一个 item 的索引等于总数-1，说明已经滑到底部了。
                tabCount - 1
            } else if (episodesPerTab > 0) {
                // 否则，按常规逻辑计算。
                firstVisibleItemIndex / episodesPerTab
            } else {
                0
            }
        }
    }

    // b) 当计算出的 Tab 索引发生变化时，自动驱动 Selector Bar 滚动
    LaunchedEffect(currentTabIndex) {
        // 范围检查，防止在数据更新的瞬间访问到越界的索引
        if (currentTabIndex in 0 until tabCount) {
            // LaunchedEffect is keyed on the tab index, so a newer index cancels an animation
            // still running for an older one. The tab strip's own scroll never feeds back into the
            // grid.
            lazyListState.animateScrollToItem(index = currentTabIndex)
        }
    }

    // Density is used only to convert the label sizes from dp to sp.
    val density = LocalDensity.current

    // --- 4. 定义 Selector Bar 的内容 ---
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .height(51.dp) // 高度可以根据实际 Tab 高度调整
            .background(if (darkMode) colorResource(Color2.color_0xFF1A1A1A) else colorResource(Color2.color_0xFFFFFFFF)),
        state = lazyListState,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(30.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One tab is created per page, so an empty videoList gives no tabs. That also keeps the
        // videoList lookups in the label from running on an empty list.
        items(count = tabCount) { tabIndex ->
            val startIndex = tabIndex * episodesPerTab
            // This clamps the last page. For tab 2 of 65 episodes, min(90, 65) = 65, so the label
            // reads list indices 60 and 64.
            val endIndex = minOf((tabIndex + 1) * episodesPerTab, episodeTotalCount)
            // Highlighting comes only from the scroll-derived index, so tapping a tab changes the
            // highlight only after the grid has moved.
            val isSelected = tabIndex == currentTabIndex
            // The click launches ScrollToItemCoroutine, built from the shared grid state, the
            // tapped tab index and the page size, in the bar's coroutine scope.
            Box(
                modifier = Modifier
                    .clickable {
                        // 点击时直接操作 Grid 的状态来进行跳转
                        coroutineScope.launch(block = ScrollToItemCoroutine(lazyGridState, tabIndex, episodesPerTab))
                    },
                contentAlignment = Alignment.Center // 居中对齐
            ) {
                // The label shows the playOrder values of the first and last episodes of the page,
                // not list positions. So if orders start at 1, the third page of 65 episodes reads
                // "61-65".
                Text(
                    text = "${model.videoList[startIndex].playOrder}-${model.videoList[endIndex - 1].playOrder}",
                    color = if (isSelected) {
                        // The selected tab uses a higher alpha than unselected tabs (0xE5 or 0xCC
                        // against 0x66), with one variant each for dark and light mode.
                        if (darkMode) colorResource(Color2.color_0xE5FFFFFF)
                        else colorResource(Color2.color_0xCC000000)
                    } else {
                        if (darkMode) colorResource(Color2.color_0x66FFFFFF)
                        else colorResource(Color2.color_0x66000000)
                    },
                    fontSize = with(density) { 14.dp.toSp() },
                    lineHeight = with(density) { 19.dp.toSp() }
                )
            }
        }
    }
}


/**
 * 顶部栏。展示标题“离线缓存”，以及特定场景下的“全选”按钮。
 */
@Composable
private fun TopBar(model: OfflineCachingViewModel, darkMode: Boolean) {
    // Used to convert the title and button text sizes from dp to sp.
    val density = LocalDensity.current
    // This colour applies only to the centred title. The select-all button computes its own colour
    // below.
    val selectedColor = if (darkMode) colorResource(Color2.color_0xFFFFFFFF)
    else colorResource(Color2.color_0xFF000000)
    // Only the top two corners are rounded by 24dp, so the bar forms the rounded top edge of the
    // sheet above the flat sections below it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(
                if (darkMode) colorResource(Color2.color_0xFF1A1A1A)
                else colorResource(Color2.color_0xFFFFFFFF),
                shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // 顶部灰条
        Spacer(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 9.dp)
                .width(60.dp)
                .height(3.dp)
                .background(
                    if (darkMode) colorResource(Color2.color_0x1AFFFFFF)
                    else colorResource(Color2.color_0x1A000000),
                    RoundedCornerShape(2.dp)
                )
        )

        // --- “全选”按钮的条件渲染 ---
        // 只有在【非】下载态 (`isAllDownloadState` 为 false) 时，才显示“全选”按钮。
        if (!model.isAllDownloadState) {
            // The label flips between cancel-select-all and select-all according to isAllSelected.
            // The tap hands the change to changeAllSelectStates and does not touch the grid
            // directly.
            Text(
                // 全选/取消全选 文案
                text = if (model.isAllSelected) "取消全选" else "全选",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 28.dp, end = 16.dp)
                    .clickable { model.changeAllSelectStates() },
                color = if (darkMode) {
                    // In dark mode the button uses plain Color.White rather than a colour
                    // resource.
                    Color.White
                } else {
                    colorResource(Color2.color_0xCC000000)
                },
                fontSize = with(density) { 14.dp.toSp() },
                fontWeight = FontWeight.Medium,
                lineHeight = with(density) { 19.dp.toSp() }
            )
        }

        // "离线缓存"标题
        Text(
            text = "离线缓存",
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 24.dp),
            color = selectedColor,
            fontSize = with(density) { 18.dp.toSp() },
            fontWeight = FontWeight.Medium,
            lineHeight = with(density) { 24.dp.toSp() }
        )
    }
}

/**
 * 主屏幕内容根 Composable。
 *
 * 职责：
 * 1. 接收来自外部的 [OfflineCachingViewModel] 实例。
 * 2. 创建跨组件共享的 [LazyGridState]，用于同步 Tabs 和内容列表的滚动。
 * @param viewModel 此屏幕唯一的、可信的状态来源 (Single Source of Truth)。需要其中提供集数数据 (viewModel.videoList)。
 */
@Composable
fun OfflineCachingScreen(viewModel: OfflineCachingViewModel) {
    // The dark-mode flag is read once per composition here and passed to all four sections. The
    // two dialogs in BottomActionBar read RemoteConfigManager again on their own.
    val darkMode = RemoteConfigManager.instance.isHomeDarkMode
    // 集数网格内容列表的滚动状态。
    val lazyGridState = rememberLazyGridState()
    // The sections are laid out top to bottom in this order. Because Content takes weight 1f, the
    // grid fills whatever height the 56dp top bar, 51dp tab strip and 80dp action bar leave.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 顶部栏。
        TopBar(model = viewModel, darkMode = darkMode)
        // 选集区域的分类标签栏。
        SelectorBar(lazyGridState = lazyGridState, model = viewModel, darkMode = darkMode)
        // 集数网格。
        Content(columnScope = this@Column, lazyGridState = lazyGridState, model = viewModel, darkMode = darkMode)
        // 底部操作栏。
        BottomActionBar(model = viewModel, darkMode = darkMode)
    }
}

/**
 * 底部操作栏Composable。
 *
 * 根据预下载列表的状态调整操作按钮的样式。
 * 1. “下载管理”按钮： 始终可见，点击可跳转到独立的下载管理页面。
 * 2. “开始下载”按钮： 始终可见，没有预下载项时呈半透明，点击可启动下载流程。
 *
 * @param model 离线缓存页的 ViewModel，用于获取状态和触发事件。
 * @param darkMode 是否为深色模式。
 */
@Composable
private fun BottomActionBar(model: OfflineCachingViewModel, darkMode: Boolean) {
    // Needed by the click lambdas for the toast and for launching DownloadManagerActivity.
    val context = LocalContext.current
    // Converts the button text sizes from dp to sp.
    val density = LocalDensity.current
    // 用于控制是否显示移动网络下载的确认对话框
    val showLargeDataNetworkDialog = remember { mutableStateOf(false) }
    // 用于控制是否显示存储空间不足的提示对话框
    val showStorageFullDialog = remember { mutableStateOf(false) }

    // The two buttons share the row equally through weight(1f) with 12dp between them, and the
    // row's 8dp top padding sits above the 48dp buttons.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp)
            .background(if (darkMode) colorResource(Color2.color_0xFF1A1A1A) else colorResource(Color2.color_0xFFFFFFFF))
            .padding(top = 8.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // 下载管理
        Box(
            modifier = Modifier
                .weight(1f)
                .height(48.dp)
                .background(
                    if (darkMode) colorResource(Color2.color_0x1AFFFFFF) else colorResource(Color2.color_0x0F000000),
                    RoundedCornerShape(100.dp)
                )
                .clickable {
                    // PlaybackTracker.isFinished is set before the launch call, so it is already
                    // true when DownloadManagerActivity starts.
                    PlaybackTracker.isFinished = true
                    DownloadManagerActivity.Launcher.launch(context)
                },
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = "下载管理",
                modifier = Modifier.align(Alignment.Center),
                color = if (darkMode) colorResource(Color2.color_0xCCFFFFFF) else colorResource(Color2.color_0xCC000000),
                fontSize = with(density) { 16.dp.toSp() },
                fontWeight = FontWeight.Medium,
                lineHeight = with(density) { 21.dp.toSp() }
            )
        }

        // 开始下载
        Box(
            modifier = Modifier
                .weight(1f)
                .height(48.dp)
                .background(
                    colorResource(Color2.color_0xFFFF002B)
                        .copy(alpha = if (model.downloadpre.isEmpty()) 0.3f else 1f),
                    RoundedCornerShape(100.dp)
                )
                .clickable {
                    // With an empty queue the button stays clickable but does nothing, and it is
                    // only drawn at 0.3 alpha. Otherwise the checks run in order: no connection
                    // shows a toast, then a non-Wi-Fi connection opens the data dialog, then a
                    // Wi-Fi connection with too little space opens the storage dialog, and only
                    // then does download run.
                    if (model.downloadpre.isNotEmpty()){
                        if (! NetworkUtils.isConnected()) {
                            CustomToastUtil.showTop(context, Strings.hint_no_network)
                        } else if (! NetworkUtils.isWifiConnected()) {
                            // On a mobile connection the flow stops here, so the storage estimate
                            // below is only consulted on Wi-Fi. The dialog's confirm button calls
                            // download directly.
                            showLargeDataNetworkDialog.value = true
                        } else if (!Media3DownloadManager.hasSufficientStorage(model.downloadpre.size * 15728640L)){
                            // 每集按 15MB 估算所需存储空间
                            showStorageFullDialog.value = true
                        } else {
                            // This is reached only on Wi-Fi and with enough estimated space. For
                            // example, 4 queued episodes need 4 × 15728640 = 62,914,560 bytes.
                            model.download()
                        }
                    }
                },
            contentAlignment = Alignment.TopStart
        ) {
            // The count is appended only when something is queued, so 4 queued episodes read as
            // "开始下载（4）". The text dims to white_30_transparent only in dark mode with an empty
            // queue.
            Text(
                text = if (model.downloadpre.isEmpty()) "开始下载" else "开始下载（${model.downloadpre.size}）",
                modifier = Modifier.align(Alignment.Center),
                color = if (darkMode && model.downloadpre.isEmpty()) colorResource(ColorRes.white_30_transparent) else Color.White,
                fontSize = with(density) { 16.dp.toSp() },
                fontWeight = FontWeight.Medium,
                lineHeight = with(density) { 21.dp.toSp() }
            )
        }
    }

    // 弹窗组件位于 Row 外部
    if (showLargeDataNetworkDialog.value) {
        // This dialog is reached only from a connected, non-Wi-Fi tap, and its confirm action
        // starts the download without a storage check.
        CommonDialog(
            dialogState = showLargeDataNetworkDialog,
            title = "使用移动流量下载",
            description = "当前非 WI-FI 环境，下载将消耗移动流量，是否继续？",
            cancel = "取消",
            ok = "继续",
            onCancel = {
                // 点击取消，什么都不做
            },
            onOk = {
                // 点击确定，执行实际的下载逻辑
                model.download()
            },
            isDark = RemoteConfigManager.instance.isHomeDarkMode,
        )
    }

    // Each dialog is shown while its flag is true, and the flag itself is handed to CommonDialog
    // as dialogState.
    if (showStorageFullDialog.value) {
        // This dialog is shown only after hasSufficientStorage rejects the estimate on Wi-Fi. Both
        // callbacks are empty, so the view model is left unchanged and the queue stays as it was.
        CommonDialog(
            dialogState = showStorageFullDialog,
            title = "无法下载",
            description = "由于存储空间不足，无法下载，建议清理存储空间后，再尝试下载",
            cancel = "",
            ok = "知道了",
            onCancel = {
                // 点击取消，什么都不做
            },
            onOk = {
                // 点击“知道了”，什么都不做
            },
            isDark = RemoteConfigManager.instance.isHomeDarkMode,
        )
    }
}
