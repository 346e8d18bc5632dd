/*
 * Sends exposure events for the audience and theme filter buttons at most once each, the first
 * time a call includes index 0 or 1. Both checks use the shared FilterCacheHolder.exposedButtons
 * record, so names already present decide what is sent.
 */
package app.filter.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

/**
 * 筛选列表曝光埋点
 */
class FilterListExposureTrack : suspend (List<Int>) -> Unit {

    override suspend fun invoke(indices: List<Int>) {
        // For example, [0] on the first call sends both events, and later calls send nothing while
        // both names remain recorded.
        if (indices.any { it in 0..1 }) {
            //做不重复曝光处理
            if (!FilterCacheHolder.exposedButtons.contains("filter_audience")) {
                // The name is recorded before tracking, so a repeat call skips this event.
                FilterCacheHolder.exposedButtons.add("filter_audience")
                //筛选列表展示，筛选观众 展示埋点
                val lastPageMap = OneTrackAnalytics.lastPageInfo()
                OneTrackAnalytics.track(
                    "function_button_expose",
                    mutableMapOf(
                        "page" to lastPageMap?.get("page"),
                        "button" to "filter_audience",
                    ),
                )
            }

            //做不重复曝光处理
            if (!FilterCacheHolder.exposedButtons.contains("filter_theme")) {
                FilterCacheHolder.exposedButtons.add("filter_theme")
                //筛选列表展示，筛选标签 展示埋点
                val lastPageMap = OneTrackAnalytics.lastPageInfo()
                OneTrackAnalytics.track(
                    "function_button_expose",
                    mutableMapOf(
                        "page" to lastPageMap?.get("page"),
                        "button" to "filter_theme",
                    ),
                )
            }
        }
    }
}
