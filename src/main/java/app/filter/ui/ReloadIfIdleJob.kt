/*
 * Runs the visible-item callbacks for the grid and index, unless the view model reports a request
 * in progress.
 */
package app.filter.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel
import kotlinx.coroutines.CoroutineScope

class ReloadIfIdleJob(
    private val model: FilterViewModel,
    private val state: LazyGridState,
    private val index: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // While loading, the call is skipped outright rather than deferred.
        if (!model.stateRequestLoading)
            runVisibleItemsCallbacks(state, model, index)
    }
}
