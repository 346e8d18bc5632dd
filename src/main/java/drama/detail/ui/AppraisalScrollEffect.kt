/*
 * Watches a scroll state and, each time scrolling comes to rest, works out which appraisal cards
 * are more than half inside the viewport and starts one exposure event per card. Card positions
 * are computed, not measured: a fixed top padding, then equal-height cards separated by a fixed
 * gap. The shared tracked list records reported keys, so a card is reported only while its key is
 * absent. run suspends while collecting, so it must be launched in a coroutine that lives as long
 * as the scroll.
 */
package drama.detail.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_data.main.entity.ExpertAppraisalItem
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

class AppraisalScrollEffect(
    private val state: ScrollState,
    private val density: Density,
    private val items: List<ExpertAppraisalItem>,
    private val tracked: MutableList<String>,
    private val itemHeight: Int,
    private val scope: CoroutineScope,
    private val model: DramaDetailActViewModel
) {

    // Each time scrolling stops, reports every not yet reported appraisal card that is more than half visible.
    suspend fun run() {
        // snapshotFlow emits the current value first, so a resting list is checked once at start;
        // after that only transitions to stopped pass the filter.
        snapshotFlow { state.isScrollInProgress }
            .distinctUntilChanged()
            .filter { !it }
            .collect {
                val top = state.value
                val bottom = top + state.viewportSize
                val pad = with(density) { 17.dp.roundToPx() }
                val gap = with(density) { 10.dp.roundToPx() }
                items.forEachIndexed { index, item ->
                    val key = "appraisal_${item.appraisalId}"
                    if (!tracked.contains(key)) {
                        // itemHeight must be in pixels like the scroll offset; e.g. pad 34, gap
                        // 20, itemHeight 200 puts index 2 at 34 + 2 * 220 = 474, ending at 674.
                        val start = pad + index * (itemHeight + gap)
                        val end = start + itemHeight
                        // With top 500 and bottom 800, visible = 674 - 500 = 174, and 174 / 200 =
                        // 0.87 passes the half test.
                        val visible = (minOf(bottom, end) - maxOf(top, start)).coerceAtLeast(0)
                        if (visible.toFloat() / itemHeight > 0.5f) {
                            // The key is added before launching so a later stop cannot report the
                            // same card again.
                            tracked.add(key)
                            scope.launch { ContentItemExposeTracker(model, index).track() }
                        }
                    }
                }
            }
    }
}
