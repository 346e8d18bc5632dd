package app.mine.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Density
import app.collect.trackNameForTab
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.DownloadViewModel
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.FlowCollector

/**
 * When the pager's current page is the tab named [tabTitle], passes the grid state and the
 * [threshold] converted to whole pixels to [DownloadViewModel.onIdle].
 */
class PageSettleCollector(
    private val pagerState: PagerState,
    private val tabTitle: String,
    private val density: Density,
    private val downloadViewModel: DownloadViewModel,
    private val gridState: LazyGridState,
    private val threshold: Dp,
) : FlowCollector<Boolean> {
    /**
     * The emitted value is handed on but never read; only the current page decides whether
     * anything happens.
     */
    override suspend fun emit(value: Boolean) = onPageSettled(value)

    suspend fun onPageSettled(value: Boolean) {
        // Runs only when the pager's current page maps to this tab's title; other pages skip the
        // callback.
        if (trackNameForTab(pagerState.currentPage) == tabTitle) {
            // Rounded to the nearest pixel, e.g. 8.dp at density 2.625 gives 21 px.
            val thresholdPx = with(density) { threshold.toPx() }.roundToInt()
            downloadViewModel.onIdle(
                gridState,
                thresholdPx,
            )
        }
    }
}
