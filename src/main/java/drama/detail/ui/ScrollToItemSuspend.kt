/*
 * Opens the bottom sheet in a set behavior state, then animates the grid to a position derived
 * from startIndex.
 */
package drama.detail.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope

class ScrollToItemSuspend(
    private val bottomSheetDialog: BottomSheetDialog?,
    private val startIndex: Int,
    private val density: Density,
    private val listState: LazyGridState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null dialog or behavior skips this step, and the scroll still runs.
        if (bottomSheetDialog?.behavior?.state != 3) {
            bottomSheetDialog?.behavior?.state = 3
        }
        val offset =
            if (startIndex == 0) 0 else with(density) { 16.dp.roundToPx() }
        // The target is thirty times startIndex: startIndex 2 targets grid item 60.
        listState.animateScrollToItem(30 * startIndex, offset)
    }
}
