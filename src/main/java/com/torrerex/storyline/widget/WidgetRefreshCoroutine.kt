package com.torrerex.storyline.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts both widget loaders in parallel and waits until each has finished.
 */
internal suspend fun CoroutineScope.refreshWidgetCoroutine(
    context: Context,
    manager: AppWidgetManager,
    widgetId: Int,
    width: Int,
    height: Int
) {
    // Both jobs start before either join, so the loaders run concurrently; joining repoJob first
    // never delays bgJob.
    val repoJob = launch(block = WidgetReloadTask(context, manager, widgetId, width, height))
    val bgJob = launch(block = WidgetFallbackLoader(context, manager, widgetId))
    repoJob.join()
    bgJob.join()
}
