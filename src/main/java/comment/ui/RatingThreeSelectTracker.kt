package comment.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

import kotlin.collections.mapOf

import animation.LottieAnimator
import animation.LottieSpec

class RatingThreeSelectTracker(
    private val provider: LottieAnimator,
    private val lottieSpec: LottieSpec
) {
    suspend fun track() {
        val lottie = CommentResourceManager.getLottieItem(lottieSpec)
        // Rating 3 plays the item Lottie once; if fetching or playing it throws, the rating event
        // is never recorded.
        provider.animateLottie(lottie, iterations = 1)
        val lastPage = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            "function_popup_click", mapOf(
                "popup_type" to "comment_mood_research",
                "click_position" to "rating",
                "rating" to "3",
                "page" to lastPage?.get("page")
            )
        )
    }
}
