/*
 * Shows a three-column grid of video cards under a header. It switches between a collect list and
 * a history list, chosen by a remembered page index: 0 means collect, and any other value means
 * history. The same page index is passed to HeadArea along with both totals. Whenever the index
 * changes, a keyed effect empties both view-model lists, loads them again and refreshes both
 * counts. While the list is not finished, rendering one of the last three cards asks the active
 * view model for more.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CollectViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.HistoryViewModel

/**
 * ARGB colour with alpha 0x66 over black, used for the end-of-list text.
 */
private val Color_0x66000000 = Color(0x66000000)

@Composable
@SuppressLint("UnusedMaterial3ScaffoldPaddingParameter")
@OptIn(ExperimentalMaterial3Api::class)
fun MineScreen(
    navController: NavController,
    showBgCover: Int = 3
) {
    val density = LocalDensity.current
    val context = LocalContext.current

    // viewModel() scopes each instance to the nearest ViewModelStoreOwner, so the lists and flags
    // survive recomposition.
    val collectViewModel: CollectViewModel = viewModel()
    val historyViewModel: HistoryViewModel = viewModel()

    val stateListD = collectViewModel.listState
    val stateDoneD = collectViewModel.isLastPage
    val stateLoadingD = collectViewModel.isLoading

    val stateListH = historyViewModel.listState
    val stateDoneH = historyViewModel.isLastPage
    val stateLoadingH = historyViewModel.isLoading

    // Totals shown in the header; they stay 0 until the count callbacks return.
    val stateHistoryCount = remember { mutableIntStateOf(0) }
    // Page index read by the grid, the spacer and the reload effect below.
    val state = remember { mutableStateOf(0) }

    var stateCollectCount = remember { mutableIntStateOf(0) }

    // Keyed on Unit, so it runs once when the screen enters composition.
    LaunchedEffect(Unit) {
        collectViewModel.getCollectCount(context) {
            stateCollectCount.intValue = it.total_count
        }
    }

    // Reset each isLastPage flag before clearing and reloading, otherwise a previously finished
    // list would show the end footer and skip preloading. Clearing before loadList lets the new
    // first page land in an empty list.
    LaunchedEffect(state.value) {
        stateDoneD.value = false
        collectViewModel.listState.clear()
        stateDoneH.value = false
        historyViewModel.listState.clear()

        collectViewModel.loadList()
        historyViewModel.loadList()

        collectViewModel.getCollectCount(context) {
            stateCollectCount.intValue = it.total_count
        }

        historyViewModel.getHistoryCount(context) {
            stateHistoryCount.intValue = it.total_count
        }
    }

    // The parts sum to 207dp, so HeadArea gets (847.5 - 207) / 847.5 ≈ 0.756 as its fraction.
    val contentAreaHeight = 40.dp + 28.dp + 24.dp + 10.dp + 105.dp

    // The status-bar inset is read in pixels and converted to dp so it can be added to dp sizes.
    val statusBarHeight = with(density) {
        WindowInsets.statusBars.getTop(density).toDp()
    }

    Scaffold(
        topBar = {
            HeadArea(
                state, stateCollectCount.intValue, stateHistoryCount.intValue,
                .88f,
                (847.5f - contentAreaHeight.value) / 847.5f,
                statusBarHeight
            )
        },
        modifier = Modifier.fillMaxSize()
    ) { _ ->

        val page = state.value
        // All three values follow the page index, so the grid and footer always describe the same
        // list.
        val stateList = if (page == 0) stateListD else stateListH
        val stateDone = if (page == 0) stateDoneD.value else stateDoneH.value
        val stateLoading = if (page == 0) stateLoadingD.value else stateLoadingH.value

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
            ) {

                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier
                        .fillMaxSize(),
                ) {
                    // Full-width spacer that leaves room for the header area
                    item(span = { GridItemSpan(3) }) {
                        // Pushes the first row below the header: status bar + 215dp, plus 48dp on
                        // the history page. For example, a 24dp bar on page 1 gives 287dp.
                        Spacer(Modifier.height(statusBarHeight + 215.dp + if (page == 1) 48.dp else 0.dp))
                    }

                    // Preload rule: with 20 items, rendering index 17, 18 or 19 calls loadList on
                    // the active view model, unless that list is marked done.
                    items(stateList.size) { index ->

                        if (!stateDone && index >= stateList.size - 3) {
                            //预加载
                            if (page == 0) {
                                collectViewModel.loadList()
                            } else {
                                historyViewModel.loadList()
                            }
                        }

                        VideoItemCard(stateList[index])
                    }

                    // Only one footer is shown, and the end text takes priority over the loading
                    // indicator.
                    if (stateDone) {
                        item(span = { GridItemSpan(3) }) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(137.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // Converting dp to sp through density divides by the font scale,
                                // so the text keeps a fixed size when the system font size
                                // changes.
                                Text(
                                    text = "内容到底了～",
                                    color = Color_0x66000000,
                                    modifier = Modifier.align(Alignment.Center),
                                    fontSize = with(density) { 13.dp.toSp() },
                                    lineHeight = with(density) { 17.dp.toSp() },
                                )
                            }
                        }
                    } else if (stateLoading) {
                        item(span = { GridItemSpan(3) }) {
                            ModuleLoading(modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
            }
        }
    }
}
