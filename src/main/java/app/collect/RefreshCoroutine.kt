/*
 * Resets the scaffold's list scroller when invoked as a suspend function with a coroutine scope.
 */
package app.collect

import kh.CollapsingToolbarScaffoldState
import kotlinx.coroutines.CoroutineScope

class RefreshCoroutine(
    private val scaffoldState: CollapsingToolbarScaffoldState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scaffoldState.listScroller.resetScroll()
    }
}
