package download

import app.mine.state.DownloadActionTarget
import app.mine.ui.FilterOptions

/**
 * A list of offline downloads (finished or still running) with its loading flags and edit mode.
 */
interface DownloadManagerBaseViewModel : DownloadActionTarget {
    val stateList: List<Any>
    /**
     * A single tab by default: index 0, with its size tracking the whole list.
     */
    val tabIndexState: Int get() = 0
    val tabListSizeState: Int get() = stateList.size
    val stateRequestLoading: Boolean
    val stateLoadLoading: Boolean
    val stateLoadDone: Boolean
    /**
     * No filter unless an implementation overrides it.
     */
    val currentFilterOptions: FilterOptions? get() = null

    /** Reloads the downloads. */
    fun requestList()

    /** Loads more; downloads come in one load. */
    fun loadList()

    /** Shows the downloads of tab [index]. */
    fun updateStateList(index: Int) {}
}
