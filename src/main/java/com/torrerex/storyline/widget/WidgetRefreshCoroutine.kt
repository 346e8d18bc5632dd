package com.torrerex.storyline.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts both widget loaders in parallel and waits until each has finished.
 */
private suspend fun CoroutineScope.refreshWidgetCoroutine(
    context: Context,
    manager: AppWidgetManager,
    widgetId: Int,
    position: Int,
    count: Int
) {
    // Both jobs start before either join, so the loaders run concurrently; joining repoJob first
    // never delays bgJob.
    val repoJob = launch { widgetReloadTask(context, manager, widgetId, position, count) }
    val bgJob = launch { widgetFallbackLoader(context, manager, widgetId) }
    repoJob.join()
    bgJob.join()
}
