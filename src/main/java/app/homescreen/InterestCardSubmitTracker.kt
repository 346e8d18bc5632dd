/*
 * Reports a tap on the submit button of the small interest card popup, as a suspend function
 * object that reads the page name from the page info given at construction.
 */
package app.homescreen

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

/**
 * 兴趣卡片提交按钮点击
 */
internal class InterestCardSubmitTracker(
    private val pageInfo: Map<String, Any?>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null pageInfo, or one with no page key, sends page as null.
        OneTrackAnalytics.track(
            "function_popup_click", mutableMapOf<String, Any?>(
                "page" to pageInfo?.get("page"),
                "popup_type" to "interest_card_little",
                "click_position" to "submit",
            )
        )
    }
}
