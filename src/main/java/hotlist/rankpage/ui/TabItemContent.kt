/*
 * Draws one tab label in a lazy row, styled by whether its index matches the pager's current page.
 * Each label records its layout position into the shared positions and extras maps through
 * LayoutPositionRecorder. A tap goes to PageTapHandler, which shows the overlay and scrolls the
 * pager. The current page is read during composition, so labels restyle when the page changes.
 */
package hotlist.rankpage.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import app.res.Color2
import kotlinx.coroutines.CoroutineScope

class TabItemContent(
    private val labels: List<String>,
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState,
    private val positions: SnapshotStateMap<Int, Float>,
    private val extras: SnapshotStateMap<Int, Float>,
    private val overlayVisible: MutableState<Boolean>,
    private val density: Density,
    private val isDark: Boolean
) {

    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val text = labels[i]
        // Unselected tabs use a semi-transparent color resource chosen by theme, while the
        // selected tab uses solid white on dark and black on light.
        val color = if (i != pagerState.currentPage) {
            androidx.compose.ui.res.colorResource(if (isDark) Color2.color_0x99FFFFFF else Color2.color_0x99000000)
        } else if (isDark) {
            Color.White
        } else {
            Color.Black
        }
        val weight = if (i == pagerState.currentPage) {
            FontWeight.Bold
        } else {
            FontWeight.Medium
        }
        // Each recorder and tap handler is bound to its own index i, so tapping tab 2 scrolls to
        // page 2.
        Box(
            modifier = Modifier
                .padding(vertical = 8.dp)
                .onGloballyPositioned(LayoutPositionRecorder(positions, i, extras))
                .clickable(onClick = PageTapHandler(coroutineScope, overlayVisible, pagerState, i)),
            contentAlignment = Alignment.Center
        ) {
            // Sizes are set in dp and converted to sp through density, so the text keeps its size
            // whatever the user's font scale.
            Text(
                text = text,
                modifier = Modifier.padding(vertical = 8.dp),
                color = color,
                fontSize = with(density) { 16.dp.toSp() },
                fontWeight = weight,
                lineHeight = with(density) { 21.dp.toSp() }
            )
        }
    }
}
