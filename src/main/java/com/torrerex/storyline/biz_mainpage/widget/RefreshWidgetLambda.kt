/*
 * Refreshes the home widget's data, logging any Exception instead of letting it reach the calling
 * coroutine.
 */
package com.torrerex.storyline.biz_mainpage.widget

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope

internal class RefreshWidgetLambda(private val context: Context) {
    internal suspend operator fun invoke(scope: CoroutineScope) {
        try {
            HomeWidgetProvider.refreshWidgetData(context)
        } catch (e: Exception) {
            Log.w("HomeWidgetProvider", "refreshWidgetDataAsync failed", e)
        }
    }
}
