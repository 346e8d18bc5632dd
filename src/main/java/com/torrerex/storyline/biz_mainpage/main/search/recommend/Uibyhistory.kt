/*
 * Builds the search page's recommendation content in Compose: a block of tappable history chips
 * and a grid of hot-list cards, both fed by SearchRecommendViewModel. SearchHistory places both
 * blocks in one LazyColumn and shows the history block only while viewModel.historyListState has
 * entries. Tapping a chip writes its text into the shared TextFieldState. Delete-all only raises
 * the caller's dialog flag, while single chips are removed through viewModel.delete. The hot block
 * asks the view model for data when it enters composition and renders hotRecommendStateList as
 * three-column cards, which open PlayDetailActivity through startPlayDetail or FilterActivity from
 * the tag line.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import android.content.Context
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowOverflow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import coil.compose.AsyncImage
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_mainpage.main.filter.FilterActivity
import com.torrerex.storyline.biz_mainpage.main.hotlist.HotListActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity

private const val Text_Search_History = "搜索历史"

private const val Text_HotList = "热播短剧"
private const val Text_More = "更多"

private const val Text_Complete = "完成"
private const val Text_DeleteAll = "全部删除"

/**
 * Each color is named after its ARGB literal: black at alpha 0xCC (about 80%), 0x66 (40%) and 0x1F
 * (about 12%), plus an opaque light grey shown behind posters.
 */
private val Color_0xFFF2F2F2 = Color(0xFFF2F2F2)
private val Color_0xCC000000 = Color(0xCC000000)
private val Color_0x66000000 = Color(0x66000000)
private val Color_0x1F000000 = Color(0x1F000000)

/**
 * 搜索历史界面
 */
@Composable
fun SearchHistory(
    viewModel: SearchRecommendViewModel,
    searchTextState: TextFieldState,
    deleteAllDialogState: MutableState<Boolean>
) {
    val historyDataList = viewModel.historyListState
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // The history block and its 8dp gap are emitted only for a non-empty list, so with no
        // history the hot list starts at the top.
        if (historyDataList.isNotEmpty()) {
            item { HistorySection(viewModel, searchTextState, deleteAllDialogState) }
            item { Spacer(modifier = Modifier.height(8.dp)) }
        }
        item { HotBroadcastSection(viewModel) }
        // This spacer takes the navigation-bar inset as its height, which keeps the last grid row
        // clear of that bar.
        item { Spacer(modifier = Modifier.navigationBarsPadding()) }
    }
}

/**
 * 搜索历史
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun HistorySection(
    viewModel: SearchRecommendViewModel,
    searchTextState: TextFieldState,
    deleteAllDialogState: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    // deleteState and maxLinesState are held in remember, so both reset to their defaults (not
    // deleting, two lines) whenever this section leaves composition, for example when the history
    // empties and SearchHistory drops the item.
    val historyDataList = viewModel.historyListState
    var deleteState by remember { mutableStateOf(false) }
    var maxLinesState by remember { mutableIntStateOf(2) }
    val density = LocalDensity.current

    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(53.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Sizes are given in dp and converted with toSp under the current density, which
            // divides out the font scale. The header therefore renders at a fixed 16dp whatever
            // the user's text-size setting, and the other texts here follow the same pattern.
            Text(
                text = Text_Search_History,
                color = Color.Black,
                fontSize = with(density) { 16.dp.toSp() },
                lineHeight = with(density) { 21.dp.toSp() },
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.weight(1f))
            // The header has two modes: the trash icon enters delete mode, and delete mode offers
            // delete-all plus a done action that leaves the mode.
            if (!deleteState) {
                IconButton(onClick = { deleteState = true }, modifier = Modifier.size(20.dp)) {
                    Icon(
                        painter = painterResource(R.drawable.ic_del_search_history),
                        contentDescription = "delete",
                        tint = Color_0x66000000
                    )
                }
            } else {
                Text(
                    text = Text_DeleteAll,
                    color = Color_0xCC000000,
                    fontSize = with(density) { 14.dp.toSp() },
                    lineHeight = with(density) { 19.dp.toSp() },
                    modifier = Modifier
                        .padding(end = 20.dp)
                        .clickable {
                            // Nothing is cleared here. This only sets the caller-owned flag, so
                            // the confirmation dialog and the actual clearing belong to whoever
                            // holds deleteAllDialogState.
                            deleteAllDialogState.value = true
                        }
                )
                Text(
                    text = Text_Complete,
                    color = Color_0xCC000000,
                    fontSize = with(density) { 14.dp.toSp() },
                    lineHeight = with(density) { 19.dp.toSp() },
                    modifier = Modifier.clickable { deleteState = false }
                )
            }
        }

        // FlowRow wraps chips onto at most maxLinesState lines. When chips overflow, the
        // expandIndicator box is placed as an extra item, and tapping it toggles the limit between
        // 2 and 6 lines and swaps the arrow icon to match.
        FlowRow(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            overflow = FlowRowOverflow.expandIndicator {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .border(0.74.dp, Color_0x1F000000, RoundedCornerShape(6.dp))
                        .padding(8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    IconButton(onClick = {
                        maxLinesState = if (maxLinesState == 2) 6 else 2
                    }) {
                        Icon(
                            painter = if (maxLinesState == 2) {
                                painterResource(R.drawable.ic_expand_search_history)
                            } else {
                                painterResource(R.drawable.ic_expand_search_history_top)
                            },
                            contentDescription = "delete",
                            modifier = Modifier.size(16.dp),
                            tint = Color_0x66000000
                        )
                    }
                }
            },
            maxLines = maxLinesState,
        ) {
            // Each history string becomes one chip, so duplicate strings give duplicate chips.
            // Removal passes the string itself to viewModel.delete.
            val arr = historyDataList
            arr.forEach {
                Row(
                    modifier = Modifier
                        .height(32.dp)
                        .border(0.74.dp, Color(0x1F000000), RoundedCornerShape(6.dp))
                        .clickable {
                            // Replaces the whole search-field text (range 0 to its current length)
                            // with the chip's string. Inside edit, it still refers to the forEach
                            // element, because edit's block has a receiver rather than a
                            // parameter.
                            searchTextState.edit { replace(0, length, it) }
                        }
                        .padding(horizontal = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = it,
                        color = Color_0xCC000000,
                        fontSize = with(density) { 14.dp.toSp() },
                        lineHeight = with(density) { 19.dp.toSp() },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // The remove icon shows on every chip only in delete mode. Tapping the chip
                    // body still fills the search field in that mode.
                    if (deleteState) {
                        IconButton(
                            onClick = { viewModel.delete(it) },
                            modifier = Modifier
                                .padding(start = 4.dp)
                                .size(16.dp),
                            content = {
                                Icon(
                                    painter = painterResource(R.drawable.ic_search_history_item_remover),
                                    contentDescription = "Remove",
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                        )
                    }
                }
            }

        }
    }
}

/**
 * 热播短剧
 */
@Composable
private fun HotBroadcastSection(viewModel: SearchRecommendViewModel) {
    // Keyed on Unit, the request runs each time this section enters composition. Because the
    // section is a LazyColumn item, scrolling it out of view and back can call requestHotRecommend
    // again.
    LaunchedEffect(Unit) {
        viewModel.requestHotRecommend()
    }
    val context = LocalContext.current
    val density = LocalDensity.current

    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(53.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = Text_HotList,
                color = Color.Black,
                fontSize = with(density) { 16.dp.toSp() },
                lineHeight = with(density) { 21.dp.toSp() },
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.weight(1f))
            // More opens HotListActivity with only the context. The chevron after it has no click
            // handler of its own.
            Text(
                text = Text_More,
                color = Color_0x66000000,
                fontSize = with(density) { 14.dp.toSp() },
                lineHeight = with(density) { 19.dp.toSp() },
                modifier = Modifier.clickable { HotListActivity.startActivity(context) }
            )
            Icon(
                painter = painterResource(R.drawable.ic_next_minepage),
                contentDescription = "",
                modifier = Modifier
                    .padding(start = 2.dp)
                    .size(13.dp),
                tint = Color_0x66000000
            )
        }
        // A vertically scrolling grid inside a LazyColumn item needs a bounded height. It gets
        // (size / 3 + 1) rows of 223dp using integer division: 7 items give 3 rows (669dp), and 6
        // items also give 3 rows (669dp).
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.height((viewModel.hotRecommendStateList.size / 3 + 1) * 223.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            items(viewModel.hotRecommendStateList) { item ->
                ItemCard(item)
            }
        }

    }
}

/**
 * Draws one hot-list entry: a poster with a score badge, then a one-line title and a one-line tag
 * line. The poster and the title both call startPlayDetail. The tag line opens FilterActivity
 * without arguments, so the item's tags are not passed on.
 */
@Composable
private fun ItemCard(
    item: HotVideoItem
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // aspectRatio takes width over height, so a ratio below 1 makes the poster taller than it
        // is wide: a 100dp-wide cell gets a poster about 141dp tall.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(0.7080745f)
        ) {
            // clip comes before background and clickable, so the grey placeholder and the press
            // ripple both keep the 6dp rounded corners.
            AsyncImage(
                model = item.vertPoster,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color_0xFFF2F2F2)
                    .clickable {
                        startPlayDetail(context, item)
                    },
                contentScale = ContentScale.Crop
            )
            // The score badge is aligned to the poster's bottom-right corner and draws over it
            // because it comes later in the Box. A null score shows as 0.
            Row(
                modifier = Modifier
                    .wrapContentWidth()
                    .padding(horizontal = 8.dp, vertical = 6.dp)
                    .align(Alignment.BottomEnd),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_hot_fire),
                    contentDescription = "hot",
                    modifier = Modifier.size(16.dp),
                    tint = Color.White
                )
                Text(
                    text = "${item.score ?: 0}",
                    modifier = Modifier.padding(start = 3.dp),
                    color = Color.White,
                    fontSize = with(density) { 12.dp.toSp() }
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = item.title ?: "",
            modifier = Modifier
                .fillMaxSize()
                .clickable {
                    startPlayDetail(context, item)
                },
            color = Color.Black,
            fontSize = with(density) { 15.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(Modifier.height(4.dp))
        // Tags are joined with single spaces, so ["a","b"] shows as "a b". A null list shows
        // "None", while an empty list gives an empty line.
        Text(
            text = "${
                item.shortPlayTag?.joinToString(
                    separator = " "
                ) ?: "None"
            }",
            modifier = Modifier
                .fillMaxSize()
                .clickable {
                    FilterActivity.start(context)
                },
            color = Color_0x66000000,
            fontSize = with(density) { 13.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Builds the extras for PlayDetailActivity. The id goes under media_playlet_id, with a null id
 * sent as 0. oneId goes under media_one_id and is put as-is, even when null.
 */
private fun startPlayDetail(context: Context, item: HotVideoItem) {
    val bundle = Bundle().apply {
        putLong("media_playlet_id", item.id ?: 0L)
        putString("media_one_id", item.oneId)
    }
    PlayDetailActivity.startActivity(context, bundle)
}
