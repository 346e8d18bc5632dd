/*
 * Collects a load-done flag from a flow. Each false emission resyncs the staggered grid with the
 * view model's items, and true emissions are ignored.
 */
package drama.detail.ui

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import kotlinx.coroutines.flow.FlowCollector

class LoadDoneCollector(
    private val listState: LazyStaggeredGridState,
    private val viewModel: DramaDetailActViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) listState.syncStaggeredGrid(viewModel.items)
    }
}
