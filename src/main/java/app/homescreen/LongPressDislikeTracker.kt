/*
 * Suspend block that reports a dislike-popup click to analytics for the item currently
 * long-pressed on the main view model. Nothing is tracked when there is no long-pressed item or
 * when it has no inner item.
 */
package app.homescreen

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope

internal class LongPressDislikeTracker(
    private val model: MainViewModel,
    private val clickContent: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Read when the block runs rather than when it is built, so it reflects the latest long
        // press.
        val longContent = model.longPressedItem
        if (longContent != null) {
            val item = longContent.item
            if (item != null) {
                // These item parameters are merged after the fixed keys, so any item key with the
                // same name overrides the fixed value.
                val paramsMap = item.toTrackParams()
                OneTrackAnalytics.track("function_popup_click", mutableMapOf<String, Any?>(
                    "popup_type" to "dislike_info",
                    "page" to "homepage_interaction",
                    "click_content" to this.clickContent
                ).apply { putAll(paramsMap) })
            }
        }
    }
}
