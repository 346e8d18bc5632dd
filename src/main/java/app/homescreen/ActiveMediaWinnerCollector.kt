/*
 * On each false value from a Boolean flow, while the view model reports its fragment visible, this
 * chooses which on-screen grid item owns active media. The viewport start and end offsets and a
 * copy of the visible items go to findFirstVisibleIndex only when the remote config check passes.
 * When the check fails, activeMediaWinner is left as it was.
 */
package app.homescreen

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import app.config.RemoteConfigManager
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel
import kotlinx.coroutines.flow.FlowCollector

class ActiveMediaWinnerCollector(
    private val model: CommunityContentViewModel,
    private val state: LazyStaggeredGridState,
    private val flag: Boolean,
) : FlowCollector<Boolean> {

    suspend fun updateActiveMedia(visible: Boolean) {
        if (!visible && model.isFragmentVisible) {
            val layout = state.layoutInfo
            val start = layout.viewportStartOffset
            val end = layout.viewportEndOffset
            val visibleItems = layout.visibleItemsInfo.toList()
            if (RemoteConfigManager.instance.isHomePageSmallCardDmCardNum()) {
                val winnerIndex = findFirstVisibleIndex(model, visibleItems, flag, start, end)
                // If no index is found, the result is PlaceholderItem, which overwrites any
                // earlier winner.
                model.activeMediaWinner =
                    winnerIndex?.let { FeedItemState.DanmakuItem(it) }
                        ?: FeedItemState.PlaceholderItem
            }
        }
    }

    override suspend fun emit(value: Boolean) {
        updateActiveMedia(value)
    }
}
