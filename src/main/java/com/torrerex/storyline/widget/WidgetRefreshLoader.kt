package com.torrerex.storyline.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the poster update for the given widget off the main thread.
 */
private suspend fun refreshWidgetLoader(
    context: Context,
    appWidgetManager: AppWidgetManager,
    widgetId: Int,
    position: Int,
    count: Int
): Unit = withContext(Dispatchers.IO) {
    // Dispatchers.IO keeps this blocking poster update off the caller's thread; the caller
    // suspends until it finishes.
    MyWidgetProvider.updateSecondaryPosterInBackground(context, appWidgetManager, widgetId, position, count)
}
