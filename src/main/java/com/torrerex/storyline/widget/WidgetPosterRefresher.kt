/*
 * Resets all four poster slots of a widget view to the default poster, passing positions 0 to 3,
 * without reading any stored poster data.
 */
package com.torrerex.storyline.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import kotlinx.coroutines.CoroutineScope

class WidgetPosterRefresher(private val context: Context, private val manager: AppWidgetManager, private val viewId: Int, private val width: Int, private val height: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        for (slot in 1..4) {
            val radius = MyWidgetProvider.posterResIdFor(slot)
            MyWidgetProvider.showDefaultPoster(context, manager, viewId, radius, width, height, slot - 1)
        }
    }
}
