/*
 * Handles a tap on one tab by showing the overlay at once, then scrolling the pager to that tab's
 * page in a launched coroutine.
 */
package hotlist.rankpage.ui

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PageTapHandler(
    private val coroutineScope: CoroutineScope,
    private val overlayVisible: MutableState<Boolean>,
    private val pagerState: PagerState,
    private val page: Int
) : () -> Unit {

    override fun invoke() {
        onTap()
    }

    fun onTap() {
        overlayVisible.value = true
        coroutineScope.launch {
            // scrollToPage jumps without animating.
            pagerState.scrollToPage(page)
        }
    }
}
