/*
 * Renders the find tab: a spinner while the first filter request is running, then a three-column
 * grid of video cards fed by FilterViewModel. The grid's leading rows are a top spacer and a
 * two-row filter bar. Tapping an audience or tag chip writes the selected index into the view
 * model, sets stateChange, clears stateLoadDone and calls requestList, while composing the last
 * cards calls loadList for the next page. The view model's state fields are the shared state: the
 * grid reads stateList, stateLoadDone, stateLoadLoading and stateChange to decide which rows and
 * footers to emit. When the grid scrolls off or back to its first row, the caller's onVis gets a
 * title built from the selected chips, or an empty one, plus an action that launches a coroutine
 * on the grid state.
 */
package com.torrerex.storyline.biz_mainpage.main.main.ui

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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_mainpage.main.filter.FilterActivity
import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel
import app.home.item.ExposedVideoItem
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.FindViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import kotlinx.coroutines.launch

/**
 * The spinner appears only when both conditions hold: the list is empty and a request is loading.
 * An empty list with no request in flight, or a non-empty list during a reload, falls through to
 * FilterContent.
 */
@Composable
fun FindScreen(findViewModel: FindViewModel, topPaddingDp: Dp, onVis: (String, () -> Unit) -> Unit) {
    if (findViewModel.filterViewModel.stateList.isEmpty() && findViewModel.filterViewModel.stateRequestLoading) {
        Box(modifier = Modifier.fillMaxSize()) {
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp).align(Alignment.Center),
                color = Color.LightGray
            )
        }
    } else {
        FilterContent(findViewModel.filterViewModel, topPaddingDp, onVis)
    }
}

/**
 * Lays out the grid and reports header visibility. statusPanel is the top inset to leave clear,
 * and visChange is called with a title and an action each time the grid crosses between its first
 * row and later rows.
 */
@Composable
private fun FilterContent(
    viewModel: FilterViewModel,
    statusPanel: Dp,
    visChange: (String, () -> Unit) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current

    val gridState = rememberLazyGridState()
    // Holds the last title sent through visChange. Whether it is empty tells the code which side
    // of the first row it reported last, so each crossing is reported once rather than on every
    // recomposition.
    var tabTitle by remember {
        mutableStateOf("")
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier
            .fillMaxSize(),
        state = gridState,
        contentPadding = PaddingValues(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        // Full-width spacer 16dp shorter than statusPanel, because the grid's 16dp vertical
        // spacing is added after it. For example, statusPanel 40dp gives a 24dp spacer plus a 16dp
        // gap, so the filter bar starts at 40dp.
        item(span = { GridItemSpan(3) }) {
            Spacer(modifier = Modifier.height(statusPanel - 16.dp))
        }
        item(span = { GridItemSpan(3) }) {
            FilterBar(viewModel)
        }
        // While the view model reports a filter switch, an extra full-width row is inserted after
        // the filter bar, ahead of the cards.
        if (viewModel.stateChange) {
            item(span = { GridItemSpan(3) }) {
                // 切换占位符

            }
        }
        // Item composition also drives paging. While stateLoadDone is false, composing any of the last
        // two items requests the next page.
        items(viewModel.stateList.size) {
            if (viewModel.stateLoadDone == false) {
                // With 10 items, it > 7 holds for indices 8 and 9 only. Nothing is requested from
                // here once stateLoadDone is true.
                if (it > viewModel.stateList.size - 3) {
                    viewModel.loadList()
                }
            }
            val item = viewModel.stateList[it]
            ItemCard(item)
        }
        // Footer choice: the done text wins when stateLoadDone is true. Otherwise a loading row
        // appears only while stateLoadLoading is true, and with neither flag the grid ends at the
        // last card.
        if (viewModel.stateLoadDone) {
            item(span = { GridItemSpan(3) }) {
                Box(
                    modifier = Modifier.fillMaxWidth().height(137.dp),
                ) {
                    Text(
                        text = Text_LoadData_Done,
                        modifier = Modifier.align(Alignment.Center),
                        color = Color_0x66000000,
                        fontSize = with(density) { 13.dp.toSp() },
                        lineHeight = with(density) { 17.dp.toSp() }
                    )
                }
            }
        } else if (viewModel.stateLoadLoading) {
            item(span = { GridItemSpan(3) }) {
                // 加载占位符

            }
        }
    }

    // Reading firstVisibleItemIndex during composition makes this block rerun as the grid scrolls.
    // An index above 0 means the spacer row has scrolled off. The title joins the selected
    // audience and tag labels with a middle dot, so labels A and B give A·B. Both selected indices
    // must lie within their lists.
    if (gridState.firstVisibleItemIndex > 0 && tabTitle.isEmpty()) {
        tabTitle =
            "${viewModel.audienceStateList[viewModel.audienceStateIndex]}·${viewModel.tagsStateList[viewModel.tagsStateIndex]}"
        // The lambda is not run here. visChange receives it, and when it runs, the coroutine
        // starts in this composable's scope, which is cancelled when FilterContent leaves
        // composition.
        visChange(tabTitle) {
            coroutineScope.launch(block = FindScreenFilterContentClosure2x1x1(gridState))
        }
    } else if (gridState.firstVisibleItemIndex == 0 && tabTitle.isNotEmpty()) {
        tabTitle = ""
        visChange(tabTitle){
            coroutineScope.launch(block = FindScreenFilterContentClosure3x1x1(gridState))
        }
    }
}

/**
 * Two horizontally scrolling chip rows, audience above tags. The fixed 88dp height holds 8 + 32 +
 * 12 + 32 = 84dp of content, leaving 4dp below the tag row.
 */
@Composable
private fun FilterBar(viewModel: FilterViewModel) {
    val density = LocalDensity.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(88.dp),
    ) {
        Spacer(modifier = Modifier.height(8.dp))
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(viewModel.audienceStateList.size) {
                // A chip whose index equals audienceStateIndex gets the tinted background and the
                // strong text colour, and the others get the faint grey pair. Because the index
                // lives in the view model, the highlight moves on the recomposition after a tap.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .wrapContentWidth()
                        .background(
                            color = if (it == viewModel.audienceStateIndex) Color_0x1AFF002D else Color_0x0A000000,
                            shape = RoundedCornerShape(6.dp)
                        )
                        .clickable(interactionSource = null, indication = null) {
                            // Select the option, mark the list as changing and clear stateLoadDone
                            // before requesting. This lets paging resume for the new filter and
                            // shows the switch placeholder until the view model updates.
                            viewModel.audienceStateIndex = it
                            viewModel.stateChange = true
                            viewModel.stateLoadDone = false
                            viewModel.requestList()
                        }
                        .padding(horizontal = 10.dp)
                ) {
                    Text(
                        text = viewModel.audienceStateList[it],
                        modifier = Modifier.align(Alignment.Center),
                        color = if (it == viewModel.audienceStateIndex) Color_0xFFFF002D else Color_0xCC000000,
                        fontSize = with(density) { 14.dp.toSp() },
                        lineHeight = with(density) { 19.dp.toSp() }
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(viewModel.tagsStateList.size) {
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .wrapContentWidth()
                        .background(
                            color = if (it == viewModel.tagsStateIndex) Color_0x1AFF002D else Color_0x0A000000,
                            shape = RoundedCornerShape(6.dp)
                        )
                        .clickable(interactionSource = null, indication = null) {
                            // Same sequence as the audience row, applied to the tag index. The
                            // audience index is left as it is.
                            viewModel.tagsStateIndex = it
                            viewModel.stateChange = true
                            viewModel.stateLoadDone = false
                            viewModel.requestList()
                        }
                        .padding(horizontal = 10.dp)
                ) {
                    Text(
                        text = viewModel.tagsStateList[it],
                        modifier = Modifier.align(Alignment.Center),
                        color = if (it == viewModel.tagsStateIndex) Color_0xFFFF002D else Color_0xCC000000,
                        fontSize = with(density) { 14.dp.toSp() },
                        lineHeight = with(density) { 19.dp.toSp() }
                    )
                }
            }
        }
    }
}

/**
 * One grid cell: a poster with an optional category badge and view count, then the title and a tag
 * line. The poster and title open PlayDetailActivity with identical bundles, while the tag line
 * opens FilterActivity instead.
 */
@Composable
private fun ItemCard(item: ExposedVideoItem) {
    val density = LocalDensity.current
    val context = LocalContext.current
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Height follows width through the fixed width-to-height ratio, so a 100dp-wide cell gets
        // a poster about 141dp tall.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(0.7080745f)
        ) {
            AsyncImage(
                model = item.item.vertPoster,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color_0xFFF2F2F2)
                    .clickable(interactionSource = null, indication = null) {
                        val bundle = Bundle()
                        // A null id is sent as 0, and oneId is put as is, including null.
                        bundle.putLong("media_playlet_id", item.item.id ?: 0)
                        bundle.putString("media_one_id", item.item.oneId)
                        PlayDetailActivity.startActivity(context, bundle)
                    },
                contentScale = ContentScale.Crop
            )
            // The badge is shown only for a non-null, non-empty category and is pinned to the
            // poster's top-right corner. The ?: "" below only satisfies the nullable type.
            if (!item.item.category.isNullOrEmpty()) {
                Box(
                    modifier = Modifier
                        .padding(4.dp)
                        .background(color = Color_0xFF3482FF, shape = RoundedCornerShape(4.dp))
                        .padding(horizontal = 4.dp)
                        .align(Alignment.TopEnd)
                ) {
                    Text(
                        text = item.item.category ?: "",
                        color = Color.White,
                        fontSize = with(density) { 12.dp.toSp() },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            // The count row is shown only when viewCount is above 0, and a null count is treated
            // as 0.
            if ((item.item.viewCount ?: 0) > 0)
                Row(
                    modifier = Modifier
                        .wrapContentWidth()
                        .padding(horizontal = 8.dp, vertical = 6.dp)
                        .align(Alignment.BottomEnd),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_play_mainpage),
                        contentDescription = "Play",
                        modifier = Modifier.size(16.dp),
                        tint = Color.White
                    )
                    Text(
                        text = String.format("%.1fW", (item.item.viewCount ?: 0) / 10000f),
                        modifier = Modifier.padding(start = 3.dp),
                        color = Color.White,
                        fontSize = with(density) { 12.dp.toSp() }
                    )
                }
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = item.item.title ?: "",
            modifier = Modifier
                .fillMaxSize()
                .clickable(interactionSource = null, indication = null) {
                    val bundle = Bundle()
                    bundle.putLong("media_playlet_id", item.item.id ?: 0)
                    bundle.putString("media_one_id", item.item.oneId)
                    PlayDetailActivity.startActivity(context, bundle)
                },
            color = Color.Black,
            fontSize = with(density) { 15.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(modifier = Modifier.height(4.dp))
        // A null tag list shows None, while an empty list joins to an empty string. Tags are
        // separated by single spaces.
        Text(
            text = item.item.shortPlayTag?.joinToString(" ") ?: "None",
            modifier = Modifier
                .fillMaxSize()
                .clickable(interactionSource = null, indication = null) {
                    // filter action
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
 * Colours are ARGB values named by their hex, with the alpha byte first. For example, 0x66000000
 * is black at alpha 0x66, about 40% opacity.
 */
private val Color_0xFF0CCE94 = Color(0xFF0CCE94)
private val Color_0xFFFF002B = Color(0xFFFF002B)
private val Color_0x66000000 = Color(0x66000000)
private val Color_0x0A000000 = Color(0x0A000000.toInt())
private val Color_0x1AFF002D = Color(0x1AFF002D.toInt())
private val Color_0xCC000000 = Color(0xCC000000)
private val Color_0xFFFF002D = Color(0xFFFF002D)
private val Color_0xFFF2F2F2 = Color(0xFFF2F2F2)
private val Color_0xFF3482FF = Color(0xFF3482FF)
/**
 * Text of the footer row shown once stateLoadDone is true.
 */
private const val Text_LoadData_Done = "内容到底了～"
