/*
 * Sends a function_button_click event when a stage button in an icon grid is tapped, as a suspend
 * function object built around the tapped IconGridItem.
 */
package app.homescreen

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.IconGridItem
import kotlinx.coroutines.CoroutineScope

/**
 * 通用阶段按钮点击上报
 *
 * 事件 key：function_button_click
 * 参数：page（上级页面）、button_item_type（按钮埋点标识）、button（固定按钮名）
 */
internal class StageButtonClickTracker(
    private val item: IconGridItem
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Page info is read on invoke, not at construction, so the event carries the page that is
        // current at click time.
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        // Only button_item_type varies per item; button is always stage_button.
        val paramMap = mutableMapOf<String, Any?>(
            "page" to pageInfo?.get("page"),
            "button_item_type" to item.dottingParam,
            "button" to "stage_button",
        )
        OneTrackAnalytics.track("function_button_click", paramMap)
    }
}
