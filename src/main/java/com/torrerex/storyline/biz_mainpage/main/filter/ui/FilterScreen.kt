/*
 * Builds a Compose filter screen with a back-and-title header above a three-column grid. The
 * grid's first row holds two chip rows, audience and tags, and the cells after it are cards drawn
 * from FilterViewModel.stateList. Every list, index and loading flag is read from FilterViewModel.
 * Chip clicks write the chosen index and flags and then call requestList, while composing cells
 * near the end of the list calls loadList. FilterContent watches the grid's scroll position and
 * passes a label and a click action up through onVis; FilterScreen stores them and shows ResetBar
 * while the label is non-empty. Tapping a card starts PlayDetailActivity with the item's ids in a
 * Bundle.
 */
package com.torrerex.storyline.biz_mainpage.main.filter.ui

import android.os.Bundle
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.blankj.utilcode.util.BarUtils
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel
import com.torrerex.storyline.biz_mainpage.main.main.item.FilterListItem
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import kotlinx.coroutines.launch

/** 内容到底了～ */
private const val Text_LoadData_Done = "内容到底了～"
/** "筛选" */
private const val Text_Title = "筛选"

/**
 * These are ARGB literals, with alpha in the top byte, so the 0x0A, 0x1A, 0x66 and 0xCC values
 * draw as translucent over whatever lies beneath.
 */
private val Color_0xFF0CCE94 = Color(0xFF0CCE94)
private val Color_0xFFFF002B = Color(0xFFFF002B)
private val Color_0xFF3482FF = Color(0xFF3482FF)
private val Color_0x66000000 = Color(0x66000000)
private val Color_0x0A000000 = Color(0x0A000000)
private val Color_0x1AFF002D = Color(0x1AFF002D)
private val Color_0xCC000000 = Color(0xCC000000)
private val Color_0xFFFF002D = Color(0xFFFF002D)

/** 筛选 */
@Composable
fun FilterScreen(
    filterViewModel: FilterViewModel,
    onBackPress: () -> Unit,
) {
    val density = LocalDensity.current
    // BarUtils gives the status bar height in pixels, and toDp under the current density turns it
    // into the top padding that keeps the header below the status bar.
    val statusBarHeightDp: Dp = density.run { BarUtils.getStatusBarHeight().toDp() }

    // 头部重置条的数据：顶部文字，点击后行为。
    var topText by remember { mutableStateOf("") }
    // Only the onVis callback from FilterContent writes this and topText. While it is null, a
    // ResetBar tap does nothing.
    var topOnClick by remember { mutableStateOf<(() -> Unit)?>(null) }

    Column(
        modifier = Modifier
            .padding(top = statusBarHeightDp)
            .fillMaxSize(),
    ) {
        TopAction(
            onBackPress = onBackPress,
        )

        // The full-screen spinner shows only while no items have arrived and a load is running.
        // After stateList holds items, later loads show their spinner inside the grid, so the
        // loaded cards stay on screen.
        if (filterViewModel.stateList.isEmpty() && filterViewModel.stateLoading) {
            // 假如第一次加载数据，数据没回来之前，显示一个loading图
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 100.dp),
                contentAlignment = Alignment.TopStart
            ) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(28.dp)
                        .align(Alignment.Center),
                    color = Color.LightGray,
                )
            }
        } else {
            // ResetBar appears above the grid only while FilterContent has reported a non-empty
            // label, which happens while the filter bar is scrolled out of view.
            if (topText.isNotEmpty()) {
                ResetBar(findScreenTopText = topText, findScreenOnClick = topOnClick)
            }
            // onVis writes the label and its action together, so the bar's text and its click
            // behavior always come from the same report.
            FilterContent(
                filterViewModel = filterViewModel,
                onVis = { text, block ->
                    topText = text
                    topOnClick = block
                },
            )
        }
    }
}

/** 头部返回按钮与标题 */
@Composable
private fun TopAction(
    onBackPress: () -> Unit,
) {
    // Sizes go through dp.toSp under the current density, which divides out the system font scale,
    // so the title keeps its 20dp size whatever font size the user picks.
    val density = LocalDensity.current
    // The icon button is padded 16dp from the start edge and given a 40dp box, and the inner 6dp
    // padding leaves 28dp for the arrow.
    Box(
        modifier = Modifier
            .padding(top = 10.08f.dp)
            .fillMaxWidth()
            .height(56.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // 返回按钮
        IconButton(
            onClick = onBackPress,
            modifier = Modifier
                .padding(start = 16.dp)
                .size(40.dp)
                .padding(6.dp)
                .align(Alignment.CenterStart),
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
            )
        }

        // 标题
        Text(
            text = Text_Title,
            modifier = Modifier
                .align(Alignment.Center),
            color = Color.Black,
            fontSize = with(density) { 20.dp.toSp() },
            lineHeight = with(density) { 27.dp.toSp() },
        )
    }
}

/** 顶部条：显示当前筛选条件文字，点击时执行传入的行为。 */
@Composable
private fun ResetBar(
    findScreenTopText: String,
    findScreenOnClick: (() -> Unit)?,
) {
    val density = LocalDensity.current
    // The whole 43dp strip is the tap target, not just the text. With a null action the tap is
    // taken but nothing runs.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(43.dp)
            .clickable(onClick = {
                findScreenOnClick?.invoke()
            }),
        contentAlignment = Alignment.TopStart
    ) {
        // 文字
        Text(
            text = findScreenTopText,
            modifier = Modifier
                .align(Alignment.Center),
            color = Color.Black,
            fontSize = density.run { 14.dp.toSp() },
            lineHeight = density.run { 19.dp.toSp() },
        )
    }
}

/** 筛选内容 */
@Composable
private fun FilterContent(
    filterViewModel: FilterViewModel,
    onVis: (String, () -> Unit) -> Unit
) {
    val density = LocalDensity.current
    // This scope is tied to FilterContent's place in the composition. Coroutines launched from the
    // ResetBar action run in it and are cancelled if FilterContent leaves the composition.
    val scope = rememberCoroutineScope()

    // 列表状态
    val lazyGridState = rememberLazyGridState()

    // 滚动过筛选条件栏后，该文字为“受众·标签”；滑回顶部时清空。
    // 这里存储这个文字。
    var topText by remember { mutableStateOf("") }

    // Fixed(3) gives three equal columns, and items with GridItemSpan(3) fill a whole row.
    // FilterBar is always item 0, so a firstVisibleItemIndex above 0 means it has scrolled off the
    // top.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        state = lazyGridState,
        contentPadding = PaddingValues(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
    ) {
        // 筛选条件
        item(span = { GridItemSpan(3) }) {
            // FilterBar reads the chip lists and selected indices straight from the view model, so
            // a chip click recomposes it with the new highlight.
            FilterBar(filterViewModel = filterViewModel)
        }

        // 判断数据
        if (filterViewModel.stateChange) {
            // 加载效果，loading
            item(span = { GridItemSpan(3) }) {
                // This spinner sits directly under the chips while stateChange is true. The chip
                // clicks set that flag right before they call requestList.
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        color = Color.LightGray,
                    )
                }
            }
        }

        // 删选条件下的一个个剧目， 3列一排
        items(filterViewModel.stateList.size) { index ->
            if (!filterViewModel.stateDone && index > (filterViewModel.stateList.size - 3)) {
                // 当前面对滚动到最后3个item的时候，如果数据没加载完，开始加载更多数据
                filterViewModel.loadList()
            }
            // Before this item is read, the check above asks for the next page when stateDone is
            // false and index > size - 3. With 30 items, only indexes 28 and 29 qualify, and they
            // call loadList each time they are composed.
            val item = filterViewModel.stateList[index]
            ItemCard(item = item)
        }

        // The footer depends on two flags. stateDone shows the end text, otherwise a spinner shows
        // while stateLoading is true, and when neither holds the grid ends at the last card.
        if (filterViewModel.stateDone) {

            item(span = { GridItemSpan(3) }) {
                // 底部 - “内容到底了～”
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(137.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = Text_LoadData_Done,
                        modifier = Modifier
                            .align(Alignment.Center),
                        color = Color_0x66000000,
                        fontSize = with(density) { 13.dp.toSp() },
                        lineHeight = with(density) { 17.dp.toSp() },
                    )
                }
            }
        } else {
            if (filterViewModel.stateLoading) {
                // 加载效果，loading
                item(span = { GridItemSpan(3) }) {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(28.dp),
                            color = Color.LightGray,
                        )
                    }
                }
            }
        }
    }

    // 滑动过筛选后，
    if (lazyGridState.firstVisibleItemIndex > 0 && topText.isEmpty()) {
        // 说明此时已滚动过筛选条件栏。顶部文字呈现。
        topText = filterViewModel.audienceStateList[filterViewModel.audienceStateIndex] + "·" + filterViewModel.tagsStateList[filterViewModel.tagsStateIndex]

        // The local topText works as a latch: onVis fires once when the first visible index rises
        // above 0 and once when it returns to 0, not on every recomposition. The label is built
        // from the selected chips at that moment, so audience A with tag B gives "A·B", and it is
        // not rebuilt while the bar stays scrolled away.
        onVis(topText) {
            // The lambda handed to onVis runs only when ResetBar is tapped. It then launches, in
            // scope, the block built from lazyGridState.
            scope.launch(block = FilterScreenFilterContentClosure2x1x1(lazyGridState))
        }
    } else if (lazyGridState.firstVisibleItemIndex == 0 && topText.isNotEmpty()) {
        // 说明此时已经回到顶部。顶部文字消失。
        topText = ""
        // Reporting an empty label makes FilterScreen hide ResetBar, and the paired action is
        // replaced in the same call.
        onVis(topText) {
            scope.launch(block = FilterScreenFilterContentClosure3x1x1(lazyGridState))
        }
    }
}

/**
 * Two horizontally scrolling chip rows, audience on top and tags below, sit in a fixed 88dp
 * column. The content adds up to 8 + 32 + 12 + 32 = 84dp, which leaves 4dp below the tag row. A
 * chip is highlighted when its index equals the stored selection index for its row.
 */
@Composable
private fun FilterBar(filterViewModel: FilterViewModel) {
    val density = LocalDensity.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(88.dp)
    ) {
        Spacer(
            modifier = Modifier
                .height(8.dp)
        )
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each list index becomes one chip, so the list size and the selected index must match
            // for the highlight to appear.
            items(filterViewModel.audienceStateList.size) { index ->
                val content = filterViewModel.audienceStateList[index]
                // Modifier order matters here. background and clickable come before padding, so
                // the tinted rounded shape and the tap area both include the 10dp side padding. A
                // click writes the new audience index first, then sets stateChange, clears
                // stateDone and calls requestList. This shows the in-grid spinner and drops the
                // end footer for the new query, even when the tapped chip was already selected.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .wrapContentWidth()
                        .background(
                            color = if (index == filterViewModel.audienceStateIndex) Color_0x1AFF002D else Color_0x0A000000,
                            shape = RoundedCornerShape(6.dp)
                        )
                        .clickable(
                            onClick = {
                                // 切换受众条件并重新请求列表
                                filterViewModel.audienceStateIndex = index
                                filterViewModel.stateChange = true
                                filterViewModel.stateDone = false
                                filterViewModel.requestList()
                            }
                        )
                        .padding(
                            horizontal = 10.dp,
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        content,
                        modifier = Modifier
                            .align(Alignment.Center),
                        color = if (index == filterViewModel.audienceStateIndex) Color_0xFFFF002D else Color_0xCC000000,
                        fontSize = density.run { 14.dp.toSp() },
                        lineHeight = density.run { 19.dp.toSp() },
                    )
                }
            }
        }
        Spacer(
            modifier = Modifier
                .height(12.dp)
        )
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(filterViewModel.tagsStateList.size) { index ->
                val content = filterViewModel.tagsStateList[index]

                // This works like the audience chip but writes tagsStateIndex. The same flag order
                // applies before requestList.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .wrapContentWidth()
                        .background(
                            color = if (index == filterViewModel.tagsStateIndex) Color_0x1AFF002D else Color_0x0A000000,
                            shape = RoundedCornerShape(6.dp)
                        )
                        .clickable(
                            onClick = {
                                // 切换标签条件并重新请求列表
                                filterViewModel.tagsStateIndex = index
                                filterViewModel.stateChange = true
                                filterViewModel.stateDone = false
                                filterViewModel.requestList()
                            }
                        )
                        .padding(
                            horizontal = 10.dp,
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        content,
                        modifier = Modifier
                            .align(Alignment.Center),
                        color = if (index == filterViewModel.tagsStateIndex) Color_0xFFFF002D else Color_0xCC000000,
                        fontSize = density.run { 14.dp.toSp() },
                        lineHeight = density.run { 19.dp.toSp() },
                    )
                }
            }
        }
    }
}

/**
 * ItemCard draws one grid cell: a poster with an optional category badge and view count, then a
 * title line and a tag line. A tap anywhere in the column starts PlayDetailActivity.
 */
@Composable
private fun ItemCard(item: FilterListItem) {
    val density = LocalDensity.current
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .clickable {
                // A null id is sent as 0L. oneId is put in as it is, so a null value goes into the
                // Bundle as null.
                val bundle = Bundle().apply {
                    putLong("media_playlet_id", item.item.id ?: 0L)
                    putString("media_one_id", item.item.oneId)
                }
                PlayDetailActivity.startActivity(context, bundle)
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // aspectRatio sets the height from the cell width as width / 0.7080745, so a 100dp-wide
        // cell gets a poster about 141dp tall.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(0.7080745f),
            contentAlignment = Alignment.TopStart
        ) {
            // Crop fills the rounded, clipped box. The LightGray background, drawn inside the same
            // clip, shows until the image is drawn.
            AsyncImage(
                model = item.item.vertPoster,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(6.dp))
                    .background(color = Color.LightGray),
                contentScale = ContentScale.Crop,
            )

            // 右上角分类标签
            if (!item.item.category.isNullOrEmpty()) {
                // The badge shows only when category is neither null nor empty. align(TopEnd) pins
                // it to the poster's top-right corner inside a 4dp margin, and long names are cut
                // to one line with an ellipsis.
                Box(
                    modifier = Modifier
                        .padding(4.dp)
                        .background(
                            color = Color_0xFF3482FF,
                            shape = RoundedCornerShape(4.dp)
                        )
                        .padding(
                            horizontal = 4.dp, vertical = 0.dp,
                        )
                        .align(Alignment.TopEnd),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        item.item.category ?: "",
                        color = Color.White,
                        fontSize = density.run { 12.dp.toSp() },
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // 底部 - 播放量。>0 才显示。
            if ((item.item.viewCount ?: 0) > 0) {
                // A null viewCount counts as 0, which hides the row. Otherwise the count is shown
                // in units of 10,000 with one decimal and a W suffix: 66000 becomes 6.6W and 1234
                // becomes 0.1W.
                Row(
                    modifier = Modifier
                        .wrapContentWidth()
                        .padding(horizontal = 8.dp, vertical = 6.dp)
                        .align(Alignment.BottomEnd),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 左icon
                    Icon(
                        painter = painterResource(id = R.drawable.ic_play_mainpage),
                        contentDescription = "Play",
                        modifier = Modifier
                            .size(16.dp),
                        tint = Color.White,
                    )

                    // 6.6w格式化处理
                    Text(
                        "${String.format("%.1f", (item.item.viewCount ?: 0) / 10000f)}W",
                        modifier = Modifier
                            .padding(start = 3.dp),
                        color = Color.White,
                        fontSize = density.run { 12.dp.toSp() },
                    )
                }
            } // if 结束
        }

        // The title and tag lines each take one line and end with an ellipsis when they are too
        // long. A null title shows as an empty line.
        Spacer(
            modifier = Modifier
                .height(8.dp)
        )
        // 剧名
        Text(
            text = item.item.title ?: "",
            modifier = Modifier
                .fillMaxSize(),
            color = Color.Black,
            fontSize = density.run { 15.dp.toSp() },
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )

        // Tags are joined with single spaces. A null tag list shows None, while an empty list
        // shows a blank line.
        Spacer(
            modifier = Modifier
                .height(4.dp)
        )
        // 标签信息
        Text(
            text = item.item.shortPlayTag?.joinToString(" ") ?: "None",
            modifier = Modifier
                .fillMaxSize(),
            color = Color_0x66000000,
            fontSize = density.run { 13.dp.toSp() },
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
