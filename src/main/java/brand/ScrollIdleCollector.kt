/*
 * On every value from its flow, whatever that value is, this reports scroll idle for the grid,
 * passing the viewport's end offset and the view model.
 */
package brand

import androidx.compose.foundation.lazy.grid.LazyGridState
import com.torrerex.storyline.biz_mainpage.main.brand.BrandViewModel
import kotlinx.coroutines.flow.FlowCollector

class ScrollIdleCollector(
    private val state: LazyGridState,
    private val model: BrandViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val last = state.layoutInfo.viewportEndOffset
        reportScrollIdle(state, last, model)
    }
}
