/*
 * Draws one banner cell of a lazy grid from the bottom-sheet state item at the given index, and
 * passes that index back through onClick.
 */
package drama.detail.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import app.device.AppHelper
import drama.detail.DramaDetailBottomSheetManager

class BannerGridItemContent(
    private val items: List<DramaDetailBottomSheetManager.StateItem>,
    private val onClick: (Int) -> Unit,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        lazyGridItemScope: LazyGridItemScope,
        index: Int,
    ) {
        val stateItem = items[index]
        val episodeId = stateItem.episodeId
        // Square screens keep the smaller 8 value for the first 12 cells and other screens for the
        // first 6: index 10 gets 8 on a square screen but 12 otherwise.
        val dpValue = if (AppHelper.isSquareScreen()) {
            if (index < 12) 8f else 12f
        } else if (index < 6) 8f else 12f
        BannerItem(episodeId, stateItem, { onClick(index) }, Dp(dpValue))
    }
}
