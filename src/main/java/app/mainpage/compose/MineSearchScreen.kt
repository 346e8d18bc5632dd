/*
 * Builds a Compose screen that searches the user's play history and collected items for a typed
 * keyword and shows the matches in two swipeable grids. MineSearchScreen owns the shared state.
 * SearchBar edits the query text. An integer tabIndex moves from 0 (empty query) to 1 (loading)
 * and then to 2 (results) or 3 (no results). An effect keyed on the query and a reload counter
 * fetches both lists through the view model and fills two state lists. SelectorBar and a
 * HorizontalPager share one PagerState to switch between the lists, and each ItemCard draws a
 * poster with the keyword highlighted in its title.
 */
package app.mainpage.compose

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.collect.CollectAndHistoryManager
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.main.search.recommend.SearchRecommendActivity
import com.torrerex.storyline.biz_mainpage.mine.search.MineSearchViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import kotlin.math.abs
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Root composable of the screen. indexedValue == "history" opens the pager on page 0, and any
 * other value opens page 1. indexedValue also picks the page name tracked while the query is
 * empty. onBack is called by the text button at the end of the search bar and by a tap on the dim
 * area.
 */
@Composable
fun MineSearchScreen(
    viewModel: MineSearchViewModel,
    indexedValue: String,
    onBack: () -> Unit
) {
    //搜索关键词
    val query = remember { mutableStateOf("") }
    //展示页面类型
    val tabIndex = remember { mutableIntStateOf(0) }
    //搜索历史
    val historyDataList = remember { mutableStateListOf<ShortVideoVO>() }
    //我的收藏 数据
    val collectDataList = remember { mutableStateListOf<ShortVideoVO>() }
    val density = LocalDensity.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Reload counter. It is only incremented and used as an effect key, never read for its value,
    // so bumping it reruns the search for the same query.
    val pageIndex = remember { mutableIntStateOf(0) }
    //搜索结果 页面
    val pageCount = 2
    // Read during composition. Every dark or light colour choice below branches on this one flag.
    val isDarkMode = RemoteConfigManager.isHomeDarkMode
    // Restarts whenever the query text or pageIndex changes. Compose cancels the previous run,
    // including both async jobs, so only the latest text fills the lists. Example: typing "ab"
    // sets tabIndex to 1, clears both lists, awaits both lookups, then sets tabIndex to 2 if
    // either list has items or to 3 if both are empty.
    LaunchedEffect(query.value, pageIndex.intValue) {
        if (query.value.isNotEmpty()) {
            //搜索关键词 不为空时
            if (query.value.isBlank()) return@LaunchedEffect
            // Shows the spinner at once, before the old lists are emptied and the lookups start.
            tabIndex.intValue = 1

            //先清除数据
            if (historyDataList.isNotEmpty()) {
                historyDataList.clear()
            }
            if (collectDataList.isNotEmpty()) {
                collectDataList.clear()
            }
            //我的记录》播放历史
            val historyJob = async(block = MineSearchHistoryJob(viewModel, query))
            //我的记录》我的收藏
            val historyLikeJob = async(block = MineSearchCollectJob(viewModel, query))
            // Both async jobs are started before the first await, so the collect lookup does not
            // wait for the history lookup to begin. Each list receives exactly what its job
            // returned.
            historyDataList.addAll(historyJob.await())
            collectDataList.addAll(historyLikeJob.await())
            // Final state of a search: 3 selects the no-match screen and 2 the selector with the
            // pager. Example: 0 history and 2 collected matches give 2.
            tabIndex.intValue =
                if (historyDataList.isEmpty() && collectDataList.isEmpty()) {
                    3
                } else {
                    2
                }

        } else {
            //搜索关键词 为空时,显示键盘
            tabIndex.intValue = 0
            // Empty query: the lists are emptied so stale matches never show behind the dim
            // overlay of tab 0.
            if (historyDataList.isNotEmpty()) {
                historyDataList.clear()
            }
            if (collectDataList.isNotEmpty()) {
                collectDataList.clear()
            }
            // LocalSoftwareKeyboardController.current may be null, hence the safe call.
            keyboardController?.show()
        }
    }

    val eventLifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer is set up again for a new owner.
    DisposableEffect(eventLifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // On each resume with a non-blank query, bumping pageIndex restarts the search
                // effect, so both lists are fetched again when the screen returns to the
                // foreground. A blank query leaves the effect alone.
                if (query.value.isNotBlank()) pageIndex.intValue++
            }
        }
        eventLifecycleOwner.lifecycle.addObserver(observer)
        // The DisposableEffect block must end with a dispose result; this call supplies it.
        LifecycleObserverEffect(eventLifecycleOwner, observer)
    }


    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // Takes the status bar's height and paints it the same colour as the search bar, so the
        // bar appears to extend to the top edge.
        Spacer(
            modifier = Modifier
                .windowInsetsTopHeight(WindowInsets.statusBars)
                .fillMaxWidth()
                .background(if (isDarkMode) colorResource(id = Color2.color_0xFF1A1A1A) else Color.White)
        )
        SearchBar(query, isDarkMode, onBack)

        // Created here, outside the when on tabIndex, so the selected page survives the loading
        // state of a reload. The same state object drives SelectorBar, HorizontalPager and each
        // ItemCard.
        val pagerState = rememberPagerState(
            initialPage = if (indexedValue == "history") 0 else 1,
            initialPageOffsetFraction = 0f,
            pageCount = {
                pageCount
            }
        )
        // Page-view tracking reruns when the page or tabIndex changes. Tab 1 (loading) tracks
        // nothing. Example: results shown on page 1 report "search_local_collection", and a search
        // with no matches reports "search_local_noresult".
        LaunchedEffect(pagerState.currentPage, tabIndex.intValue) {
            when (tabIndex.intValue) {
                0 -> {
                    if (indexedValue == "history") {
                        OneTrackAnalytics.trackPage("center_history")
                    } else {
                        OneTrackAnalytics.trackPage("center_collection")
                    }

                }

                2 -> {
                    if (pagerState.currentPage == 0) {
                        OneTrackAnalytics.trackPage("search_local_history")
                    } else {
                        OneTrackAnalytics.trackPage("search_local_collection")
                    }
                }

                3 -> {
                    OneTrackAnalytics.trackPage("search_local_noresult")
                }

            }
        }
        // Tab 0 draws only a dim overlay. Every other value draws an opaque background whose
        // content depends on tabIndex.
        when (tabIndex.intValue) {
            0 -> {
                //索引为零时，显示 空区域,点击隐藏键盘并返回
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = if (isDarkMode) 0.5f else 0.3f))
                        .clickable {
                            // Hides the keyboard before leaving, so it does not stay up over the
                            // previous screen.
                            keyboardController?.hide()
                            onBack.invoke()
                        }
                )
            }

            else -> {
                val alignment = Alignment.TopStart
                val modifier = Modifier
                    .fillMaxSize()
                    .background(
                        if (isDarkMode) Color.Black
                        else colorResource(id = Color2.color_0xFFFFFFFF)
                    )
                Box(
                    modifier = modifier,
                    contentAlignment = alignment
                ) {
                    when (tabIndex.intValue) {
                        3 -> {
                            //显示 空数据
                            EmptyScreen(query, isDarkMode)
                        }

                        // Loading state. The 300.dp bottom padding lifts the spinner's centre
                        // above the middle of the area, the same as the empty screen's content.
                        1 -> {
                            //显示 加载中
                            Box(
                                modifier = Modifier
                                    .padding(bottom = 300.dp)
                                    .fillMaxSize(),
                                contentAlignment = Alignment.TopStart
                            ) {
                                //加载控件
                                CircularProgressIndicator(
                                    modifier = Modifier
                                        .size(28.dp)
                                        .align(Alignment.Center),
                                    color = Color.LightGray
                                )
                            }
                        }

                        else -> {
                            // Created inside the results branch, so both grid states are forgotten
                            // whenever tabIndex leaves 2, and scroll positions start at the top
                            // after each reload.
                            val historyState = rememberLazyGridState()
                            val collectState = rememberLazyGridState()
                            //列表滚动时,隐藏键盘
                            LaunchedEffect(
                                historyState.isScrollInProgress,
                                collectState.isScrollInProgress
                            ) {
                                // Hides the keyboard as soon as either grid scrolls. The effect
                                // reruns on every change of the two scroll flags.
                                if (historyState.isScrollInProgress || collectState.isScrollInProgress) {
                                    keyboardController?.hide()
                                }
                            }

                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // 切换 历史和收藏
                                SelectorBar(
                                    pagerState,
                                    historyDataList.size,
                                    collectDataList.size,
                                    isDarkMode
                                )

                                //内容区域
                                HorizontalPager(
                                    state = pagerState,
                                    modifier = Modifier.fillMaxSize()
                                ) { page ->
                                    val dataList =
                                        if (page == 0) historyDataList else collectDataList
                                    // A page whose list is empty reuses the no-match view.
                                    // Example: 2 history matches and 0 collected ones show page 1
                                    // as empty while page 0 has a grid.
                                    if (dataList.isEmpty()) {
                                        EmptyScreen(query, isDarkMode)
                                    } else {
                                        val state =
                                            if (page == 0) historyState else collectState
                                        // 3 columns when AppHelper.isSquareScreen() returns false,
                                        // otherwise 6.
                                        val isPad = !AppHelper.isSquareScreen()
                                        val bottomText = if (page == 0) {
                                            "没有更多近期历史"
                                        } else {
                                            "没有更多近期收藏"
                                        }
                                        // navigationBarsPadding keeps the last row and footer
                                        // clear of the navigation bar, on top of the 12.dp content
                                        // padding.
                                        LazyVerticalGrid(
                                            columns = GridCells.Fixed(if (isPad) 3 else 6),
                                            modifier = Modifier
                                                .fillMaxSize()
                                                .navigationBarsPadding(),
                                            state = state,
                                            contentPadding = PaddingValues(
                                                horizontal = 14.dp,
                                                vertical = 12.dp
                                            ),
                                            verticalArrangement = Arrangement.spacedBy(16.dp),
                                            horizontalArrangement = Arrangement.spacedBy(11.dp)
                                        ) {
                                            // Items are keyed by oneId, so keys must be unique
                                            // within one list, because lazy grids reject duplicate
                                            // keys. The index given to ItemCard is the item's
                                            // position in its own list.
                                            items(
                                                count = dataList.size,
                                                key = { index ->
                                                    dataList[index].oneId
                                                },
                                                itemContent = { index ->
                                                    ItemCard(
                                                        query = query.value,
                                                        item = dataList[index],
                                                        itemIndex = index,
                                                        pageIndex = page,
                                                        pagerState = pagerState,
                                                        gridState = state,
                                                        isDarkMode = isDarkMode
                                                    )
                                                }
                                            )

                                            // Footer spanning the full row width after the last
                                            // item. Its text differs between the history and
                                            // collection pages.
                                            item(span = { GridItemSpan(maxLineSpan) }) {
                                                Box(
                                                    modifier = Modifier
                                                        .fillMaxWidth()
                                                        .height(118.dp),
                                                    contentAlignment = Alignment.Center
                                                ) {
                                                    Text(
                                                        text = bottomText,
                                                        color = (if (isDarkMode) {
                                                            Color.White
                                                        } else {
                                                            Color.Black
                                                        }).copy(alpha = 0.4f),
                                                        fontSize = with(density) { 14.dp.toSp() },
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * No-match view: a picture, a message and a tappable row. Tapping the row opens
 * SearchRecommendActivity with the current query. It takes the query state itself rather than its
 * value, so the tap reads the newest text.
 */
@Composable
private fun EmptyScreen(query: MutableState<String>, isDarkMode: Boolean) {
    val density = LocalDensity.current
    val context = LocalContext.current
    //显示 空数据
    Box(
        modifier = Modifier
            .padding(bottom = 300.dp)
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Empty contentDescription marks the picture as decorative for accessibility services.
            Image( // 空无结果图标
                painter = painterResource(id = DrawableRes2.ic_empty_data),
                contentDescription = "",
                modifier = Modifier.size(66.dp)
            )
            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "无匹配结果",
                color = (if (isDarkMode) Color.White else Color.Black).copy(alpha = 0.6f),
                fontSize = with(density) { 16.dp.toSp() },
                fontWeight = FontWeight.Medium,
                lineHeight = with(density) { 21.dp.toSp() },
            )

            Spacer(modifier = Modifier.height(8.dp))

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .clickable { // 仅整体Row可点击
                        // query.value is read at tap time, not at composition, and passed with the
                        // flag true.
                        SearchRecommendActivity.open(context, query.value, true)
                    }
            ) {
                val queryText = if (query.value.length > 13) {
                    query.value.take(13) + "\u200B..."
                } else query.value + "\u200B"

                val text1 = "搜索 $queryText 有关的内容"

                Text(
                    text = buildAnnotatedString {
                        append(text1)
                        var startIndex = text1.indexOf(queryText)
                        while (queryText.isNotEmpty() && startIndex != -1) {
                            addStyle(
                                style = SpanStyle(color = Color(0xFFFF002B)),
                                start = startIndex,
                                end = startIndex + queryText.length
                            )
                            startIndex =
                                text1.indexOf(queryText, startIndex + queryText.length)
                        }
                    },
                    color = (if (isDarkMode) Color.White else Color.Black).copy(alpha = 0.3f),
                    fontSize = with(density) { 14.dp.toSp() },
                    fontWeight = FontWeight(550),
                    lineHeight = with(density) { 19.dp.toSp() },
                )

                Icon(  // 箭头部分
                    painter = painterResource(id = DrawableRes2.ic_right_arrow),
                    contentDescription = "",
                    modifier = Modifier.size(16.dp),
                    tint = (if (isDarkMode) Color.White else Color.Black).copy(alpha = 0.3f)
                )
            }
        }
    }
}

/**
 * One grid cell: a poster, the title with every match of query in red, and a progress line.
 * isDrama comes from CollectAndHistoryManager.isCollected(item.oneId). While it is true, the card
 * draws an overlay and ignores taps.
 */
@Composable
private fun ItemCard(
    query: String,
    item: ShortVideoVO,
    itemIndex: Int,
    pageIndex: Int,
    pagerState: PagerState,
    gridState: LazyGridState,
    isDarkMode: Boolean
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    val isDrama =
        remember { mutableStateOf(false) }

    // Checks isCollected once for each new item shown in this cell.
    LaunchedEffect(item) {
        val value = CollectAndHistoryManager.isCollected(item.oneId)
        isDrama.value = value
    }
    val count = CollectAndHistoryManager.count
    // Checks again whenever the composition sees a different CollectAndHistoryManager.count.
    // isDrama therefore follows that counter without the cell being recreated.
    LaunchedEffect(key1 = count) {
        val value = CollectAndHistoryManager.isCollected(item.oneId)
        isDrama.value = value
    }
    Column(
        modifier = Modifier
            .clickable {
                // Taps do nothing while isDrama is true, so PlayDetailActivity is only started
                // when the overlay is hidden.
                if (isDrama.value) {
                    return@clickable
                }
                // itemIndex + 1 passes a 1-based position. Example: the third card sends 3, along
                // with the episode number and the item's trace values.
                PlayDetailActivity.startPlayDetail(
                    context,
                    item.oneId,
                    itemIndex + 1,
                    item.recommendEpisodeNumber,
                    traceId = item.traceId,
                    traceKv = item.traceKv
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        Box(
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(0.7080745f),
            contentAlignment = Alignment.TopStart
        ) {
            // RGB_565 stores 2 bytes per pixel and no alpha, half of ARGB_8888. The request asks
            // for a 400 by 533 decode target instead of the source size. The grey background shows
            // until the poster loads.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(item.vertPoster)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .size(400, 533)
                    .build(),
                contentDescription = item.title,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp))
                    .background(color = Color.LightGray),
                contentScale = ContentScale.Crop,
            )

            // Overlay drawn over the poster with the same 8.dp corners. Its dimming colour depends
            // on isDarkMode.
            if (isDrama.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            color = colorResource(
                                //半透明遮罩
                                if (isDarkMode) Color2.color_0x80000000 else Color2.color_0x4D000000
                            ),
                            shape = RoundedCornerShape(8.dp)
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(
                            painter = painterResource(id = DrawableRes2.ic_no_data),
                            contentDescription = "",
                            modifier = Modifier.size(32.dp),
                            tint = colorResource(id = Color2.color_0xFFFFFFFF)
                        )
                        Text(
                            text = "内容下线了",
                            color = colorResource(id = Color2.color_0xFFFFFFFF),
                            fontSize = with(density) { 14.dp.toSp() },
                            lineHeight = with(density) { 20.dp.toSp() },
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // Shows the whole title and colours each match of query. Example: title "abab ab" and
        // query "ab" give spans 0 to 2, 2 to 4 and 5 to 7. A null title shows as an empty line.
        val itemAnnotatedString = buildAnnotatedString {
            append(item.title ?: "")
            // An empty query would make indexOf return the same index forever, so the loop only
            // runs for non-empty text.
            if (query.isNotEmpty()) {
                val str = item.title ?: ""
                var startIndex = str.indexOf(query)
                while (startIndex != -1) {
                    addStyle(
                        SpanStyle(color = colorResource(Color2.color_0xFFFF002B)),
                        startIndex,
                        startIndex + query.length
                    )
                    // The next search starts after the current match, so matches never overlap and
                    // the loop ends.
                    startIndex = str.indexOf(query, startIndex + query.length)
                }
            }
        }
        Text(
            modifier = Modifier.fillMaxSize(),
            text = itemAnnotatedString,
            color = if (isDarkMode) colorResource(id = Color2.color_0xE6FFFFFF)
            else Color.Black,
            fontSize = with(density) { 15.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        Spacer(Modifier.height(4.dp))
        // Shows the finished text when the recommended episode equals the episode count. Otherwise
        // it shows progress as "N集/M集". Example: 3 of 10 gives "3集/10集".
        val countText = if (item.episodeCount == item.recommendEpisodeNumber) {
            "已看完"
        } else {
            "${item.recommendEpisodeNumber}集/${item.episodeCount}集"
        }
        Text(
            modifier = Modifier
                .fillMaxSize(),
            text = countText,
            color = (if (isDarkMode) Color.White else Color.Black).copy(alpha = 0.5f),
            fontSize = with(density) { 13.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Search row: a rounded box holding an icon, the text field with a hint, and a clear button,
 * followed by a text button that calls navigateToLogin. MineSearchScreen passes its onBack as
 * navigateToLogin. The field writes straight into the shared query state.
 */
@Composable
private fun SearchBar(
    query: MutableState<String>,
    isDarkMode: Boolean,
    navigateToLogin: () -> Unit
) {
    val density = LocalDensity.current
    //获取焦点对象
    val focusRequester = remember { FocusRequester() }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(66.08.dp)
            .background(
                if (isDarkMode) colorResource(id = Color2.color_0xFF1A1A1A)
                else Color.White
            )
            .padding(
                top = 10.08.dp
            )
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {

        Box(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .background(
                    (if (isDarkMode) Color.White else Color.Black).copy(
                        alpha = if (isDarkMode) 0.1f
                        else 0.2f
                    ),
                    shape = RoundedCornerShape(39.dp)
                ),
            contentAlignment = Alignment.CenterStart
        ) {

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // 搜索图标
                Icon(
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .size(30.dp)
                        .padding(3.dp),
                    painter = painterResource(id = DrawableRes2.ic_search_hint),
                    contentDescription = "search",
                    tint = (if (isDarkMode) Color.White else Color.Black)
                        .copy(alpha = if (isDarkMode) 0.4f else 0.3f)
                )

                // 文本输入框
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Each edit replaces query.value, and that restarts the search effect in
                    // MineSearchScreen on every keystroke.
                    BasicTextField(
                        value = query.value,
                        onValueChange = { query.value = it },
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(horizontal = 4.dp)
                            .fillMaxWidth()
                            .background(Color.Transparent)
                            .focusRequester(focusRequester),
                        textStyle = TextStyle.Default.copy(
                            color = if (isDarkMode) Color.White else Color.Black,
                            fontSize = with(density) { 15.dp.toSp() },
                            lineHeight = with(density) { 20.dp.toSp() }
                        ),
                        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = {
                            if (query.value.isBlank()) {
                                // Pressing search on whitespace only, such as "  ", turns the
                                // query into "". The screen then goes to tab 0 and shows the
                                // keyboard. A non-blank query is left as typed.
                                query.value = ""
                            }
                        }),
                        maxLines = 1,
                        cursorBrush = SolidColor(
                            colorResource(id = Color2.color_0xFFFF002B)
                        )
                    )

                    // 输入为空时显示提示
                    if (query.value.isEmpty()) {
                        // Hint shown only while the query is empty. It is drawn after the field,
                        // so it lies on top of it.
                        Text(
                            modifier = Modifier
                                .align(Alignment.CenterStart)
                                .padding(horizontal = 6.dp),
                            text = "搜索观看历史和收藏记录",
                            color = (if (isDarkMode) Color.White else Color.Black).copy(alpha = 0.3f),
                            fontSize = with(density) { 15.dp.toSp() },
                            lineHeight = with(density) { 20.dp.toSp() },
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }

                // 输入框旁的清除按钮
                if (query.value.isNotEmpty()) {
                    // Shown only for non-empty text. A tap sets the query to "", which sends the
                    // screen back to tab 0.
                    Icon(
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .size(18.dp)
                            .background(
                                color = (if (isDarkMode) Color.White else Color.Black).copy(
                                    alpha = 0.2f
                                ),
                                shape = CircleShape
                            )
                            .padding(3.dp)
                            .clickable { query.value = "" },
                        imageVector = Icons.Default.Clear,
                        contentDescription = "clear",
                        tint = Color.White
                    )
                }
            }
        }
        Spacer(modifier = Modifier.width(16.dp))
        // Calls navigateToLogin, which MineSearchScreen sets to its onBack.
        Text(
            text = stringResource(Strings.text_cancel),
            modifier = Modifier.clickable { navigateToLogin.invoke() },
            color = if (isDarkMode) Color.White else Color.Black.copy(alpha = 0.8f),
            fontSize = with(density) { 17.dp.toSp() },
            fontWeight = FontWeight.Medium,
            lineHeight = with(density) { 23.dp.toSp() },
        )
    }
    // Runs once while SearchBar stays composed: it waits 100 ms, then moves focus to the text
    // field.
    LaunchedEffect(Unit) {
        delay(100)
        focusRequester.requestFocus()
    }
}

/**
 * Two tab labels with a red indicator bar beneath. Tabs report their x position and width through
 * onGloballyPositioned into two maps keyed by page index. A derived state turns those maps and the
 * pager's scroll into the bar's left edge and width in pixels. A tap on a label runs
 * PagerScrollToPageJob for that index.
 */
@Composable
private fun SelectorBar(
    pagerState: PagerState,
    historyNum: Int,
    collectNum: Int,
    isDarkMode: Boolean
) {
    // Each label joins a name and a count. Example: 3 history matches give "历史3".
    val tabs = remember { listOf("历史$historyNum", "收藏${collectNum}") }
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    // A plain variable, not snapshot state. The remembered lambda below keeps the variable from
    // the first composition, so its value lasts between recalculations, but changing it does not
    // trigger one.
    var deferredOffset = remember { 0f }
    // 各标签在父布局中的横向位置
    val itemLayoutList = remember { mutableStateMapOf<Int, Float>() }
    // 各标签的宽度
    val lur = remember { mutableStateMapOf<Int, Float>() }
    // 指示条的 (左侧位置, 宽度)
    val offset = remember {
        // Recomputes only when the pager fields or map entries it reads change. The result is a
        // pair of the bar's left edge and width in pixels.
        derivedStateOf {
            if (pagerState.isScrollInProgress) {
                var fraction = pagerState.currentPageOffsetFraction
                // Normalises pager values so the bar moves from currentPage toward targetPage.
                // Example: current and target both 0 with offset 0.2 give currentPage 1 and
                // targetPage 0, and the fraction becomes 1 - 0.2 = 0.8. The bar then lies 20% of
                // the way from tab 0 toward tab 1.
                val currentPage = when {
                    pagerState.currentPage != pagerState.targetPage -> pagerState.currentPage
                    fraction > 0f -> pagerState.currentPage + 1
                    fraction < 0f -> pagerState.currentPage - 1
                    else -> pagerState.currentPage
                }
                val targetPage = when {
                    pagerState.targetPage != currentPage -> pagerState.targetPage
                    fraction > 0f -> currentPage + 1
                    fraction < 0f -> currentPage - 1
                    else -> currentPage
                }
                // Maps every combination to the share of the way from currentPage to targetPage.
                // Example: current 0, target 1 and offset 0.3 give 0.3. Current 1, target 0 and
                // offset -0.3 also give 0.3.
                fraction = if (targetPage > currentPage) {
                    if (fraction >= 0f) fraction else fraction + 1
                } else if (fraction <= 0f) {
                    -fraction
                } else {
                    1 - fraction
                }
                // A zero fraction during a scroll falls back to the last non-zero one, once, and
                // then resets. A single frame reporting 0 therefore does not snap the bar.
                if (abs(fraction) > 0f) {
                    deferredOffset = fraction
                } else {
                    fraction = deferredOffset
                    deferredOffset = 0f
                }
                // Tab widths default to 0 before their first layout, so the bar may have zero
                // width until both tabs are measured.
                val pageWidth =
                    lur[currentPage]
                        ?: 0f
                val nextPageWidth =
                    lur[targetPage]
                        ?: 0f
                // Linear blend of the two widths. Example: widths 40 and 60 with fraction 0.5 give
                // 50.
                val w = pageWidth + (nextPageWidth - pageWidth) * fraction

                val pageLeft =
                    itemLayoutList[currentPage]
                        ?: 0f
                val nextPageLeft =
                    itemLayoutList[targetPage]
                        ?: 0f
                (pageLeft + (nextPageLeft - pageLeft) * fraction) to w
            } else {
                //偏移量置为0
                deferredOffset = 0f

                (itemLayoutList[pagerState.currentPage]
                    ?: 0f) to (lur[pagerState.currentPage] ?: 0f)
            }
        }
    }

    Column(
        modifier = Modifier
            .padding(top = 4.dp)
            .padding(horizontal = 18.dp)
            .fillMaxWidth()
            .height(48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(24.dp, Alignment.Start),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A tab counts as selected by the settled currentPage, so bold weight and full opacity
            // switch only when the pager changes page, not while the bar slides.
            tabs.forEachIndexed { index, title ->
                val isSelected = pagerState.currentPage == index
                val fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium
                val textColor = if (isSelected) {
                    if (isDarkMode) Color.White else Color.Black
                } else {
                    if (isDarkMode) Color.White else Color.Black
                }.copy(alpha = if (isSelected) 1f else 0.6f)

                Box(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .onGloballyPositioned {
                            // Width and x are in pixels relative to the Row. Both are recorded on
                            // every layout pass, which feeds the derived state above.
                            lur[index] = it.size.width.toFloat()
                            itemLayoutList[index] = it.positionInParent().x
                        }
                        .clickable {
                            // The scroll runs in this composable's coroutine scope, so it is
                            // cancelled if SelectorBar leaves composition.
                            coroutineScope.launch(block = PagerScrollToPageJob(pagerState, index))
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        modifier = Modifier.height(21.dp),
                        text = title,
                        color = textColor,
                        fontSize = with(density) { 16.dp.toSp() },
                        fontWeight = fontWeight,
                        lineHeight = with(density) { 21.dp.toSp() }
                    )
                }
            }
        }

        // Pixel values from the derived state are turned into dp for the size and offset
        // modifiers.
        val widthDp = with(density) { offset.value.second.toDp() }
        // The indicator box spans the tab's width at its left edge. Horizontal padding of (width -
        // 14.dp) / 2 leaves a centred 14.dp bar. Example: a 40.dp tab gives 13.dp on each side. A
        // tab narrower than 14.dp gets no padding, so the bar matches its width.
        val leftDp = with(density) { offset.value.first.toDp() }
        // 选中状态指示条
        Box(
            modifier = Modifier
                .padding(top = 4.dp)
                .width(widthDp)
                .height(3.5.dp)
                .offset(x = leftDp, y = 0.dp)
                .padding(horizontal = maxOf((widthDp - 14.dp) / 2, 0.dp))
                .background(
                    color = colorResource(Color2.color_0xFFFF002B),
                    shape = RoundedCornerShape(2.dp)
                )
        )
    }

}
