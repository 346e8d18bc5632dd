/*
 * Handles idle signals from a scroll flow. It asks ExposeState to check exposure for the grid, but
 * only while the pager's current tab has this collector's title.
 */
package app.mine.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import app.collect.trackNameForTab
import app.mine.state.ExposeState
import kotlinx.coroutines.flow.FlowCollector

internal class PageIdleCollector(
    private val pagerState: PagerState,
    private val title: String,
    private val exposeState: ExposeState,
    private val gridState: LazyGridState,
    private val density: Density,
    private val offset: Dp,
) : FlowCollector<Boolean> {

    override suspend fun emit(idle: Boolean) {
        if (trackNameForTab(pagerState.currentPage) == title) {
            // The Dp offset becomes whole pixels through the screen density.
            exposeState.onIdle(gridState,with(density) { offset.toPx().toInt() })
        }
    }
}
