package app.mine.state

/**
 * Edit mode of a list: the selected ids, select-all, and deleting the selection.
 */
interface DownloadActionTarget : BatchSelectionCallback {
    /**
     * isEditingState and isFullSelectedState can be written directly, and selectedIdStateSet is
     * changed in place, so implementations see selection changes without the set being replaced.
     */
    var isEditingState: Boolean
    var isFullSelectedState: Boolean
    val selectedIdStateSet: MutableSet<String>

    /** Leaves edit mode and clears the selection. */
    fun cancel()

    /** Deletes the selected items. */
    fun reportSelected()

    /** Sets the select-all mark without changing the selection. */
    fun onlyResetFullSelectedChangeState(fullSelected: Boolean)
}
