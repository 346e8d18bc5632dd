/*
 * Records exposure events for the sort and type filter buttons, and the episode button while the
 * view model enables it, once a call includes index 0 or 1. Each button name is added to the
 * shared FilterCacheHolder.exposedButtons record before its event is tracked. Later calls then
 * skip that button, so each exposure is sent at most once while its name stays recorded.
 */
package app.filter.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel

/**
 * 筛选列表曝光埋点
 */
class FilterExposureWithEpisodeTrack(
    private val viewModel: FilterViewModel,
) : suspend (List<Int>) -> Unit {

    override suspend fun invoke(indices: List<Int>) {
        // Fires only when 0 or 1 is among the indices: [1, 2, 3] qualifies, [2, 3] does nothing,
        // and an empty list never fires.
        if (indices.any { it in 0..1 }) {
            //做不重复曝光处理
            if (!FilterCacheHolder.exposedButtons.contains("filter_sort")) {
                // Recording the name first means a second qualifying call finds it and sends
                // nothing for this button.
                FilterCacheHolder.exposedButtons.add("filter_sort")

                //筛选排序 展示埋点
                val lastPageMap = OneTrackAnalytics.lastPageInfo()
                OneTrackAnalytics.track(
                    "function_button_expose",
                    mutableMapOf(
                        "page" to lastPageMap?.get("page"),
                        "button" to "filter_sort",
                    ),
                )
            }

            //做不重复曝光处理
            if (!FilterCacheHolder.exposedButtons.contains("filter_type")) {
                FilterCacheHolder.exposedButtons.add("filter_type")

                //筛选类型 展示埋点
                val lastPageMap = OneTrackAnalytics.lastPageInfo()
                OneTrackAnalytics.track(
                    "function_button_expose",
                    mutableMapOf(
                        "page" to lastPageMap?.get("page"),
                        "button" to "filter_type",
                    ),
                )
            }

            // The flag is read on every call, so if it turns true later, the episode exposure goes
            // out on the next call that includes index 0 or 1.
            if (viewModel.isEpisodeFilterEnabled) {
                //做不重复曝光处理
                if (!FilterCacheHolder.exposedButtons.contains("filter_episode")) {
                    FilterCacheHolder.exposedButtons.add("filter_episode")

                    //筛选集数 展示埋点
                    val lastPageMap = OneTrackAnalytics.lastPageInfo()
                    OneTrackAnalytics.track(
                        "function_button_expose",
                        mutableMapOf(
                            "page" to lastPageMap?.get("page"),
                            "button" to "filter_episode",
                        ),
                    )
                }
            }
        }
    }
}
