package app.homescreen

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.IconGridItem
import kotlinx.coroutines.flow.FlowCollector

class ButtonExposeCollector(private val items: List<IconGridItem>) : FlowCollector<List<Int>> {

    override suspend fun emit(value: List<Int>) {
        // Indices outside items are dropped by getOrNull; the filter keeps an item only when
        // exposedItems.add returns true, so each dottingParam is reported once until a refresh
        // clears exposedItems.
        val newExposed = value.mapNotNull { items.getOrNull(it) }.filter {
            exposedItems.add(
                it.dottingParam
            )
        }
        // Skips the event when every visible button was already reported or no index matched.
        if (newExposed.isNotEmpty()) {
            OneTrackAnalytics.track(
                "function_button_expose",
                mutableMapOf<String, Any?>(
                    "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
                    "button_item_type" to newExposed.joinToString(",") { it.dottingParam },
                    "button" to "stage_button"
                )
            )
        }
    }
}
