/*
 * Animates the grid to its first item at zero offset when the view model asks, then reports
 * completion.
 */
package app.filter.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel
import kotlinx.coroutines.CoroutineScope

class ScrollToTopJob(
    private val model: FilterViewModel,
    private val state: LazyGridState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (model.scrollToTop) {
            state.animateScrollToItem(0, 0)
            // Reached only after the animation finishes; if the animation is cancelled, the
            // completion call is skipped.
            model.onScrollToTopComplete()
        }
    }
}
