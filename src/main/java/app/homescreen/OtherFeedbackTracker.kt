/*
 * Suspend block that sends a dislike-popup click event to analytics for the free-text feedback
 * option, merging the captured extra parameters into the fixed keys.
 */
package app.homescreen

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

internal class OtherFeedbackTracker(
    private val extra: Map<String, String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The extra entries are added last, so a key in extra that matches a fixed key overrides
        // the fixed value.
        OneTrackAnalytics.track("function_popup_click", 
            mutableMapOf<String, Any?>(
                "popup_type" to "dislike_info",
                "page" to "homepage_interaction",
                "click_content" to "填写其他问题"
            ).apply { putAll(this@OtherFeedbackTracker.extra) })
    }
}
