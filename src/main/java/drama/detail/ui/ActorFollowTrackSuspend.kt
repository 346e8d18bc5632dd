/*
 * Sends one "function_button_expose" analytics event for an actor's follow button, built from the
 * actor's name and id and fixed button and card labels.
 */
package drama.detail.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import kotlinx.coroutines.CoroutineScope

class ActorFollowTrackSuspend(
    private val shouldReportMainPage: Boolean,
    private val info: ActorInfo,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        val exposeProps =
            mutableMapOf(
                "page" to (if (shouldReportMainPage) pageInfo?.get("page") else "detail"),
                "button" to "actor_follow",
                "actor_name" to info.name,
                "actor_id" to info.actorId,
                "card_id" to "content_intro_rec",
            )
        OneTrackAnalytics.track("function_button_expose", exposeProps)
    }
}
