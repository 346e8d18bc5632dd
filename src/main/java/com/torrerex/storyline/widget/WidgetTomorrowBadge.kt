/*
 * Swaps the first poster slot's corner badge to the tomorrow-unlock icon on one widget instance.
 */
package com.torrerex.storyline.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews

import res.R.drawable as DrawableRes2
import res.R.id as IdRes
import res.R.layout as LayoutRes

fun updateTomorrowBadge(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    // A fresh RemoteViews holding only the badge change, so the partial update leaves all other
    // views as they are.
    val views = RemoteViews(context.packageName, LayoutRes.widget_layout)

    // 更换角标图片为 ic_unlock_tomorrow
    views.setImageViewResource(
        IdRes.poster_1_badge,
        DrawableRes2.ic_unlock_tomorrow
    )

    // 部分更新 Widget
    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)
}
