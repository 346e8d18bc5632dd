package ea

import app.mine.state.DownloadActionTarget
import app.mine.ui.FilterOptions

/**
 * The list screens of downloads (doing, done, one drama's episodes): the list, its loading flags,
 * loading and refreshing it, and the edit mode of [DownloadActionTarget].
 */
interface DownloadManagerBaseViewModel : DownloadActionTarget {
    val stateList: List<Any>
    val stateRequestLoading: Boolean
    val stateLoadLoading: Boolean
    val stateLoadDone: Boolean

    /** The filter the list is shown with; null shows everything. */
    val currentFilterOptions: FilterOptions? get() = null

    /** Reloads the list from the download cache. */
    fun requestList()

    /** Loads the next part of the list. */
    fun loadList()
}
