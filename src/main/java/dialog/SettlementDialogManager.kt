package dialog

/** Whether a settlement dialog covers the play screen; the app shows none, so it never does. */
object SettlementDialogManager {

    /**
     * Always false, so callers never wait on a settlement dialog.
     */
    fun isShowing(): Boolean = false
}
