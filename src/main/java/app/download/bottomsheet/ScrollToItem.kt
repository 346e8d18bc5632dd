/*
 * Animates a lazy grid by multiplying index by columns, so index 2 in a 3-column grid scrolls to
 * item 6, the first item of that row.
 */
package app.download.bottomsheet

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.CoroutineScope

//滚到指定位置

public class ScrollToItemCoroutine(
    private val gridState: LazyGridState,
    private val index: Int,
    private val columns: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // 滚动到目标项
        gridState.animateScrollToItem(index * columns)
    }
}
