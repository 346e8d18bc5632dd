/*
 * Runs MyWidgetProvider's pay-status check for one widget id as a suspend function object, so
 * callers can schedule it with a coroutine scope like the other widget tasks.
 */
package com.torrerex.storyline.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import kotlinx.coroutines.CoroutineScope

class WidgetFallbackLoader(private val context: Context, private val manager: AppWidgetManager, private val appWidgetId: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Delegates to checkPayStatusInBackground for this widget id.
        MyWidgetProvider.checkPayStatusInBackground(context, manager, appWidgetId)
    }
}
