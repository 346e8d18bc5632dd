/*
 * Plays the given Lottie animation once, then records a rating of 2 on the comment mood research
 * popup as a function_popup_click event with the last known page.
 */
package comment.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

import kotlin.collections.mapOf

import com.airbnb.lottie.compose.LottieAnimatable
import com.airbnb.lottie.compose.LottieCompositionSpec

class RatingTwoSelectTracker(
    private val provider: LottieAnimatable,
    private val lottieSpec: LottieCompositionSpec
) {
    suspend fun track() {
        val lottie = CommentResourceManager.getLottieResult(lottieSpec)
        // animate suspends until the single iteration ends, so the event is sent only afterwards,
        // and it is not sent if the coroutine is cancelled during playback.
        provider.animate(lottie, iterations = 1)
        val lastPage = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            "function_popup_click", mapOf(
                "popup_type" to "comment_mood_research",
                "click_position" to "rating",
                "rating" to "2",
                "page" to lastPage?.get("page")
            )
        )
    }
}
