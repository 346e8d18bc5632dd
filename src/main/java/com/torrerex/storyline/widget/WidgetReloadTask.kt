/*
 * Runs MyWidgetProvider's background poster update for a given view id and size as a suspend
 * function object, so it can be scheduled like the other widget tasks.
 */
package com.torrerex.storyline.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import kotlinx.coroutines.CoroutineScope

 class WidgetReloadTask(private val context: Context, private val manager: AppWidgetManager, private val viewId: Int, private val width: Int, private val height: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Delegates to updatePostersInBackground for the given view and size.
        MyWidgetProvider.updatePostersInBackground(context, manager, viewId, width, height)
    }
}
