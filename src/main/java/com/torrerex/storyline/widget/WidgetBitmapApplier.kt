/*
 * Puts one loaded poster bitmap into a widget and rebinds that poster's click action for its
 * position and oneId.
 */
package com.torrerex.storyline.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.widget.RemoteViews
import kotlinx.coroutines.CoroutineScope
import res.R.layout as LayoutRes

 class WidgetBitmapApplier(private val context: Context, private val viewId: Int, private val bitmap: Bitmap, private val position: Int, private val oneId: String, private val manager: AppWidgetManager, private val appWidgetId: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val rv = RemoteViews(context.packageName, LayoutRes.widget_layout)
        rv.setImageViewBitmap(viewId, bitmap)
        MyWidgetProvider.bindDramaClickIntent(context, rv, viewId, position, oneId)
        // A partial update applies only the changes set on rv, so the widget's other poster slots
        // keep their current content.
        manager.partiallyUpdateAppWidget(appWidgetId, rv)
    }
}
