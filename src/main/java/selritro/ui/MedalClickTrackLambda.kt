/*
 * Sends the icon_medal_click analytics event with the page and from_page from the last page info
 * and a fixed click_area of drama_comment; it takes no arguments and keeps no state.
 */
package selritro.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

/**
 * 勋章点击埋点函数
 */
private class MedalClickTrackLambda : suspend () -> Unit {
    override suspend fun invoke() {
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            "icon_medal_click",
            mapOf(
                "page" to lastPageInfo?.get("page"),
                "from_page" to lastPageInfo?.get("from_page"),
                "click_area" to "drama_comment"
            )
        )
    }
}
