package selritro.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

// Coroutine body that animates the list to the given item index.
class ScrollToItemLambda(
	private val state: LazyListState,
	private val index: Int
) : suspend CoroutineScope.() -> Unit {
	/**
	 * The scope argument goes unused, and the call suspends until the scroll animation finishes or
	 * is cancelled with the scope.
	 */
	override suspend fun invoke(scope: CoroutineScope) = state.animateScrollToItem(index)
}
