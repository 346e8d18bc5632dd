/*
 * Builds a suspend lambda that logs an avatar click on the reply page, carrying over the previous
 * page's from_page value.
 */
package app.upvote.compose

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

/**
 * If lastPageInfo returns null, from_page is sent as null.
 */
fun AvatarClickTrackEffect(): suspend CoroutineScope.() -> Unit = {
    val resInfo = OneTrackAnalytics.lastPageInfo()
    OneTrackAnalytics.track(
        "content_item_avatar_click",
        mutableMapOf(
            "page" to "message_reply",
            "from_page" to resInfo?.get("from_page"),
            "click_type" to "avartar"
        )
    )

}
