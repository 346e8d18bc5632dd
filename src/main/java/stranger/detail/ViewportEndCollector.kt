/*
 * On every emission, whatever the Boolean value, passes the grid state, its current viewport end
 * offset and the view model to loadVisibleItems.
 */
package stranger.detail

import androidx.compose.foundation.lazy.grid.LazyGridState
import com.torrerex.storyline.biz_mainpage.main.stranger.viewmodel.StrangerViewModel
import kotlinx.coroutines.flow.FlowCollector

class ViewportEndCollector(
    private val state: LazyGridState,
    private val model: StrangerViewModel
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Read at emission time, so the offset matches the latest layout.
        val viewportEndOffset = state.layoutInfo.viewportEndOffset
        loadVisibleItems(state = state, viewportEndOffset, model)
    }
}
