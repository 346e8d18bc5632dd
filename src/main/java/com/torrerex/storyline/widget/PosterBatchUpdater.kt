/*
 * Fills the widget's four poster slots from per-slot values in the shared store. A slot with both
 * an id and a poster URL gets its poster loaded in a child coroutine. Any other slot shows the
 * default poster at once.
 */
package com.torrerex.storyline.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PosterBatchUpdater(private val context: Context, private val manager: AppWidgetManager, private val viewId: Int, private val width: Int, private val height: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        for (slot in 1..4) {
            // A null or missing value becomes empty, so the check below treats both cases alike.
            val oneId = MyWidgetProvider.mmkv.decodeString("widget_poster_${slot}_oneId", "") ?: ""
            val vertPoster = MyWidgetProvider.mmkv.decodeString("widget_poster_${slot}_vertPoster", "") ?: ""
            val radius = MyWidgetProvider.posterResIdFor(slot)
            if (vertPoster.isNotEmpty() && oneId.isNotEmpty()) {
                // Each load is launched on the given scope, so the filled slots load in parallel
                // instead of one after another.
                scope.launch {
                    // Storage keys number slots 1 to 4, but positions are 0-based, so slot 1 is
                    // passed as position 0.
                    MyWidgetProvider.loadPosterFromUrl(context, manager, viewId, radius, vertPoster, oneId, width, height, slot - 1)
                }
            } else {
                MyWidgetProvider.showDefaultPoster(context, manager, viewId, radius, width, height, slot - 1)
            }
        }
    }
}
