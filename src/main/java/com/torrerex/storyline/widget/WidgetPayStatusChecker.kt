/*
 * Chooses a widget's badge by querying the recommend API about the drama stored in poster slot 1.
 * The request runs in the caller's context, and only the badge update switches to the main thread.
 * Any exception is logged and leaves the badge unchanged.
 */
package com.torrerex.storyline.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.util.Log
import app.api.drama.RecommendApi
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WidgetPayStatusChecker(private val context: Context, private val manager: AppWidgetManager, private val appWidgetId: Int) : suspend (CoroutineScope) -> Unit {
    companion object {
        const val TAG = "MyWidgetProvider"

        const val KEY_WIDGET_POSTER_1_ONE_ID = "widget_poster_1_oneId"
    }

    override suspend fun invoke(scope: CoroutineScope) {
        val oneId = MyWidgetProvider.mmkv.decodeString(KEY_WIDGET_POSTER_1_ONE_ID, "")
        // With no stored id there is nothing to look up, so neither badge is set.
        if (oneId.isNullOrEmpty()) return
        try {
            val info = AccountManager.getUserInfo()
            // When there is no user info, uid 0 is sent.
            val uid = info?.userId ?: 0L
            val api = RetrofitClient.retrofit.create(RecommendApi::class.java)
            val resp = api.requestVideoDetailList(oneId, 1, 1, uid, false)
            // Only a 200 response with payStatus 2 shows the unlocked badge; any other code or
            // status, or a null response, shows the tomorrow badge.
            if (resp?.code == 200 && resp.payStatus == 2) {
                withContext(Dispatchers.Main) {
                    updateUnlockedBadge(context, manager, appWidgetId)
                }
            } else {
                withContext(Dispatchers.Main) {
                    updateTomorrowBadge(context, manager, appWidgetId)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to check payStatus", e)
        }
    }
}
