/*
 * On each false flag while the fragment is visible, this runs scrollToVisibleItem, stores the
 * highest visible item index as lastExposedIndex, and then calls applyPendingInsert.
 */
package app.homescreen

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.ui.unit.Density
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel
import kotlinx.coroutines.flow.FlowCollector

class ExposedIndexCollector(
    private val model: CommunityContentViewModel,
    private val state: LazyStaggeredGridState,
    private val density: Density,
) : FlowCollector<Boolean> {

    suspend fun updateExposure(visible: Boolean) {
        if (!visible && model.isFragmentVisible) {
            scrollToVisibleItem(state, model, density)
            // When hasBanner is set, each grid index drops by one. For example, visible indices 1
            // to 4 give 3.
            val bannerOffset = if (model.hasBanner) 1 else 0
            val maxIndex = state.layoutInfo.visibleItemsInfo
                .map { it.index - bannerOffset }
                .maxOrNull() ?: -1
            // An empty result stays at -1, so the old lastExposedIndex is kept.
            if (maxIndex >= 0) {
                model.lastExposedIndex = maxIndex
            }
            model.applyPendingInsert()
        }
    }

    override suspend fun emit(value: Boolean) {
        updateExposure(value)
    }
}
