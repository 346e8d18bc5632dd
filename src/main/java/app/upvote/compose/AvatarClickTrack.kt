/*
 * Sends an analytics event when an avatar is clicked on the message-like page. It runs as a
 * suspend function of a CoroutineScope, but it never uses that scope.
 */
package app.upvote.compose

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

class AvatarClickTrack : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        // from_page comes from the last recorded page info and stays null when there is none.
        val map = mutableMapOf(
            "page" to "message_like",
            "from_page" to pageInfo?.get("from_page"),
            "click_type" to "avartar"
        )

        OneTrackAnalytics.track("content_item_avatar_click", map)
    }
}
