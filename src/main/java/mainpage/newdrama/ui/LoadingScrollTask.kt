/*
 * Suspend task that prefetches the grid's visible items only when the view model reports no
 * request in progress. The CoroutineScope it receives is not used.
 */
package mainpage.newdrama.ui

import androidx.compose.foundation.lazy.grid.LazyGridState

import com.torrerex.storyline.biz_mainpage.main.newdrama.NewDramaViewModel

import kotlinx.coroutines.CoroutineScope

class LoadingScrollTask(
    private val model: NewDramaViewModel,
    private val stage: LazyGridState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (!model.getStateRequestLoading()) {
            prefetchVisibleItems(stage)
        }
    }
}
