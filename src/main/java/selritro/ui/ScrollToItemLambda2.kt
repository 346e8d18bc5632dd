/*
 * Animates the given lazy list so it scrolls to the stored index.
 */
package selritro.ui

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollToItemLambda2(private val state: LazyListState, private val index: Int) {
  suspend fun execute() {
    state.animateScrollToItem(index = index)
  }
}
