/*
 * Handles the broadcast sent after a home-screen widget is pinned: it reads the new widget id from
 * the intent and asks MyWidgetProvider to update that single widget.
 */
package com.torrerex.storyline.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.torrerex.dependencies.utils.CustomToastUtil

/**
 * 小部件固定到桌面后，监听固定成功的回调
 */
class WidgetPinnedReceiver : BroadcastReceiver() {
    
    override fun onReceive(context: Context, intent: Intent?) {
        // 获取新固定的小部件 ID
        val widgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        // A null intent gives null, and a missing extra gives the default 0; both count as
        // invalid, so no widget is updated.
        if (widgetId != null && widgetId != 0) {
            Log.d("WidgetPinnedReceiver", "Home screen widget pinned successfully, widgetId=$widgetId")
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // 调用 Widget 的更新方法，更新指定的小部件
            MyWidgetProvider.updateWidget(context, appWidgetManager, widgetId)
            Toast.makeText(context, "小部件添加成功",Toast.LENGTH_SHORT).show();
        } else {
            Log.e("WidgetPinnedReceiver", "Invalid appWidgetId received")
            CustomToastUtil.showTop(context, "小部件添加成功",Toast.LENGTH_SHORT)
        }
    }
}
