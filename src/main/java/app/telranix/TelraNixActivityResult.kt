package app.telranix

/** Outcome of a keyword-activity vote, as TelraNixRepository folds the server's reply. */
sealed class TelraNixActivityResult {
    /** The vote counted; [activity] is the lottery page to open (may be empty). */
    data class ActivitySuccess(val activity: String) : TelraNixActivityResult()

    /** The server refused with [message]; [lotteryUrl] is any page it still sent. */
    data class ActivityFailure(val message: String, val lotteryUrl: String) : TelraNixActivityResult()

    /** No usable reply. */
    object ActivityEmpty : TelraNixActivityResult()
}
