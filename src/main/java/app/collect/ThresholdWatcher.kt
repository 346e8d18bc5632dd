/*
 * Stores in the shared flag whether the list scroller's progress was at least 0.9 and then
 * animates the scroller.
 */
package app.collect

import kh.CollapsingToolbarScaffoldState
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

class ThresholdWatcher(
    private val flag: AtomicReference<Boolean?>,
    private val scaffoldState: CollapsingToolbarScaffoldState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Remember whether the progress was past the threshold before animating
        flag.set(scaffoldState.listScroller.progress >= 0.9f)
        // The flag is set before this call suspends. A progress of 0.95 stores true, and 0.85
        // stores false.
        scaffoldState.listScroller.animateTo()
    }
}
