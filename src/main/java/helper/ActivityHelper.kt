package helper

import android.app.Activity
import android.content.Context
import android.webkit.WebSettings

/**
 * Warms up the WebView's default user agent (AppStateListener runs it on a pool thread once
 * privacy is agreed), so the later reads of the user agent do not wait for the WebView to load.
 */
object ActivityHelper {
    fun init(context: Context, activity: Activity) {
        // Skipped for a finishing activity. The result is dropped because only the warm-up is
        // wanted.
        if (!activity.isFinishing) WebSettings.getDefaultUserAgent(context)
    }
}
