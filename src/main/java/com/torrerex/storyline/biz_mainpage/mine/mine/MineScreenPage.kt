/*
 * Renders one page of a two-page pager. It takes the list, loading flag and done flag from either
 * the collect or the history view model, based on the page index, then shows a spinner, an
 * empty-state message or a three-column grid. The grid body is handed to LazyGridContent, which
 * receives both view models, the page index and the flags. Because the list is a
 * SnapshotStateList, adding or removing items recomposes this page.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CollectViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.HistoryViewModel
import com.kyant.liquidglass.LiquidGlassProviderState
import com.kyant.liquidglass.liquidGlassProvider

/**
 * ARGB value: a semi-transparent black, used only for the empty-state message.
 */
private val emptyTextColor = Color(0x66000000)

// Pager page: page 0 shows the collect list, any other page the history list.
@Composable
private fun PagerScope.MineScreenPage(
    collectViewModel: CollectViewModel,
    historyViewModel: HistoryViewModel,
    providerState: LiquidGlassProviderState,
    lgState: LazyGridState,
    statusBarHeight: Float,
    density: Density,
    page: Int
) {
    // These are declared without initializers, so Kotlin requires the if/else below to assign all
    // three before they are read.
    val list: SnapshotStateList<ShortVideoVO>
    val loading: Boolean
    val isDone: Boolean
    // Any non-zero index, such as 1 or 2, reads from the history view model.
    if (page == 0) {
        list = collectViewModel.stateList
        loading = collectViewModel.stateLoading
        isDone = collectViewModel.stateDone
    } else {
        list = historyViewModel.stateList
        loading = historyViewModel.stateLoading
        isDone = historyViewModel.stateDone
    }

    // The order of checks matters. An empty list while loading shows the spinner, so the empty
    // message appears only once loading is false. A non-empty list always goes to the grid, even
    // during loading, and that loading flag is then passed to LazyGridContent.
    if (list.isEmpty() && loading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
    } else if (list.isEmpty()) {
        // The text sizes are given in dp and converted to sp through the passed density, so the
        // message keeps a fixed pixel size whatever the font scale.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Text(
                text = "暂无数据~",
                modifier = Modifier.align(Alignment.Center),
                fontSize = with(density) { 17.dp.toSp() },
                lineHeight = with(density) { 21.dp.toSp() },
                color = emptyTextColor
            )
        }
    } else {
        // lgState comes from the caller, so the scroll position is owned outside this page and
        // applies to whichever list the page index selected.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .fillMaxSize()
                .liquidGlassProvider(providerState)
                .padding(horizontal = 16.dp),
            state = lgState,
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            content = {
                LazyGridContent(
                    list,
                    isDone,
                    loading,
                    statusBarHeight,
                    page,
                    collectViewModel,
                    historyViewModel,
                    density
                )
            }
        )
    }
}
