/*
 * Sends an emoji click analytics event that carries the last page's from_page and the clicked
 * content.
 */
package danmaku.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

suspend fun sendEmojiClick(
    content: String,
    eventTrackData: MutableMap<String, Any?>?
) {
    OneTrackAnalytics.track(
        event = "content_item_emoji_click",
        params = mutableMapOf(
            "from_page" to OneTrackAnalytics.lastPageInfo()?.get("from_page"),
            "content" to content
        ).apply {
            // This is applied last, so caller entries override from_page or content.
            eventTrackData?.let { putAll(it) }
        },
    )
}
