/*
 * Draws a fixed-height row of three selectable labels whose highlight follows
 * viewModel.stateIndex. Tapping a label passes its position to viewModel.changeStateList, which is
 * expected to update stateIndex so the next recomposition moves the highlight. A separate helper
 * launches a pager jump in a caller-supplied coroutine scope.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.HistoryViewModel
import kotlinx.coroutines.launch

/**
 * Color(Long) reads the value as ARGB, so the leading byte is alpha; these four values give the
 * chip and text colors for selected and unselected states.
 */
private val Color_0xCC000000 = Color(0xCC000000L)

private val Color_0x1AFF002D = Color(0x1AFF002DL)

private val Color_0x0A000000 = Color(0x0A000000L)

private val Color_0xFFFF002D = Color(0xFFFF002DL)

/**
 * Returns at once: scrollToPage is a suspend call, so it runs in a coroutine launched in the given
 * scope and finishes later.
 */
private fun scrollToSelectorPage(
    scope: kotlinx.coroutines.CoroutineScope,
    selectPagerState: androidx.compose.foundation.pager.PagerState,
    index: Int,
) {
    scope.launch {
        selectPagerState.scrollToPage(index)
    }
}

/**
 * Each label's index in the list is the state value passed to changeStateList and compared with
 * stateIndex.
 */
@Composable
private fun SortInsertBar(viewModel: HistoryViewModel) {
    val density = LocalDensity.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val stuateList = listOf("全部", "已看完", "未看完")
        // Position 0, 1 or 2 is both the selection key and the draw order, so reordering the list
        // changes which state each label selects.
        stuateList.forEachIndexed { index, item ->
            Box(
                modifier = Modifier
                    .height(32.dp)
                    .background(
                        color = if (index == viewModel.stateIndex) Color_0x1AFF002D
                        else Color_0x0A000000,
                        shape = RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 10.dp)
                    .clickable {
                        // The click is applied after the horizontal padding, so the tap area
                        // covers only the text region, not the 10dp sides.
                        viewModel.changeStateList(index)
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // Sizes are converted from dp through the current density, which divides out the
                // font scale, so the text stays at 14dp regardless of the user's font setting.
                Text(
                    text = item,
                    modifier = Modifier.align(Alignment.Center),
                    color = if (index == viewModel.stateIndex) Color_0xFFFF002D else Color_0xCC000000,
                    fontSize = with(density) { 14.dp.toSp() },
                    lineHeight = with(density) { 19.dp.toSp() }
                )
            }
        }
    }
}
