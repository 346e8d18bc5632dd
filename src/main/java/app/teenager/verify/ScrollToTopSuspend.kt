package app.teenager.verify

import androidx.compose.foundation.lazy.LazyListState
import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel
import kotlinx.coroutines.CoroutineScope

class ScrollToTopSuspend(
    private val viewModel: FilterViewModel,
    private val listState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    // Jumps back to the first item while a request is loading.
    override suspend fun invoke(scope: CoroutineScope) {
        // Checked once per invocation; if no request is loading, the list position is left alone.
        if (viewModel.stateRequestLoading) {
            listState.scrollToItem(0)
        }
    }
}
