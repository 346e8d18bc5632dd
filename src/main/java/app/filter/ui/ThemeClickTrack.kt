/*
 * Sends one function_button_click event for the theme filter button, using as click position the
 * view model's tag at the given index and the page from the last recorded page info.
 */
package app.filter.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 主题点击
 */
class ThemeClickTrack(
    private val viewModel: FilterViewModel,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val lastPageMap = OneTrackAnalytics.lastPageInfo()
        // The tag is looked up when invoked, not at construction, so it reflects the list's
        // current contents; index must be within the list's range at that moment.
        OneTrackAnalytics.track(
            "function_button_click",
            mutableMapOf(
                "page" to lastPageMap?.get("page"),
                "click_position" to viewModel.tagsStateList[index],
                "button" to "filter_theme",
            )
        )
    }
}
