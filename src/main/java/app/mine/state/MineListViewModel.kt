package app.mine.state

import app.mine.ui.FilterOptions
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * A list of the Mine tab (history, collections, brands): its items, paging flags and the filter tab shown.
 */
interface MineListViewModel {
    val stateList: List<ShortVideoVO>
    var tabIndexState: Int
    val tabListSizeState: Int
    /**
     * A first-page request and a next-page load have separate flags, so each can show its own
     * loading state while stateLoadDone marks the end of paging.
     */
    var stateRequestLoading: Boolean
    var stateLoadLoading: Boolean
    var stateLoadDone: Boolean
    val currentFilterOptions: FilterOptions?

    /** Reloads the list from its first page. */
    fun requestList()

    /** Loads the next page. */
    fun loadList()

    /** Shows the items of filter tab [index]. */
    fun updateStateList(index: Int)
}
