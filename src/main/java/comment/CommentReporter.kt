package comment

import com.blankj.utilcode.util.LogUtils

/** Logs the opening of an episode's comments on the play screen. */
object CommentReporter {

    /**
     * Only writes a log line. A null title appears as "null" in the message.
     */
    fun reportOpen(uri: String, title: String?) {
        LogUtils.iTag("CommentReporter", "open comments of $title ($uri)")
    }
}
