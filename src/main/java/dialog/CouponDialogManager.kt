package dialog

/** Whether a coupon dialog covers the play screen; the app shows none, so it never does. */
object CouponDialogManager {

    /**
     * Always false, so callers never wait on a coupon dialog.
     */
    fun isShowing(): Boolean = false
}
