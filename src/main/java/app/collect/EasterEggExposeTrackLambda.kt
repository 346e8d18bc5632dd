/*
 * Sends a function_popup_expose analytics event tagged effects_popup, carrying the page value from
 * the last page info, or null when that is absent.
 */
package app.collect

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

internal class EasterEggExposeTrackLambda {
    suspend operator fun invoke() {
        val props = linkedMapOf<String, Any?>()
        val last = lastPageInfo(OneTrackAnalytics)
        props["popup_type"] = "effects_popup"
        props["page"] = last?.get("page")
        OneTrackAnalytics.track("function_popup_expose", props)
    }
}
