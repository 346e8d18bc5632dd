/*
 * Jumps the given lazy grid to its first item without animation and suspends until the jump is
 * done.
 */
package app.collect

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.CoroutineScope

class ScrollGridToTopCoroutine(
    private val gridState: LazyGridState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        gridState.scrollToItem(0)
    }
}
