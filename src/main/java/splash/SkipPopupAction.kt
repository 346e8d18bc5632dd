/*
 * Handles the skip click of the interest-guide popup: it flags preferences as done, logs the click
 * with the last page, then calls onDone.
 */
package splash

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.PreferenceCardViewModel

class SkipPopupAction(private val onDone: () -> Unit) {

    suspend operator fun invoke() {
        // Set before onDone, so code run by the callback already sees true.
        PreferenceCardViewModel.preferenceDone.value = true
        OneTrackAnalytics.track(
            "function_popup_click", mapOf(
                "popup_type" to "interest_guide",
                "click_position" to "skip",
                "page" to OneTrackAnalytics.lastPageInfo()?.get("page")
            )
        )
        onDone()
    }
}
