/*
 * Reports grid exposure on every emitted visibility value, using the grid's current layout to
 * supply the viewport end offset.
 */
package drama.detail.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailViewModel
import kotlinx.coroutines.flow.FlowCollector

class GridVisibilityCollector(
    private val state: LazyGridState,
    private val model: DramaDetailViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        onVisibilityChanged(value)
    }

    private suspend fun onVisibilityChanged(visible: Boolean) {
        // The emitted visibility value plays no part; the latest layout info is read at each call.
        reportGridExposure(state, state.layoutInfo.viewportEndOffset, model)
    }
}
