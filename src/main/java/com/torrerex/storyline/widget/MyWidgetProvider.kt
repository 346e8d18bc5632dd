/*
 * Runs a home-screen widget with four poster slots, each opening a detail deep link, and a header
 * that opens the main screen. Both onUpdate and the custom UPDATE_WIDGET broadcast in onReceive
 * pass each widget id to updateWidget. updateWidget pushes the full layout, then launches
 * coroutines on ScopeHolder's main-thread scope. Those coroutines either run
 * refreshWidgetCoroutine or, before privacy consent, draw the four bundled posters. Each poster
 * lands through a partial update, so slots fill in independently. A shared multi-process MMKV
 * store is wiped when widgets are deleted or the last one is disabled.
 */
package com.torrerex.storyline.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.widget.RemoteViews

import androidx.core.graphics.scale

import res.R.drawable as DrawableRes2
import res.R.id as IdRes
import res.R.layout as LayoutRes

import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.dependencies.utils.RoundedBitmapUtils
import com.tencent.mmkv.MMKV

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

class MyWidgetProvider : AppWidgetProvider() {
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        Log.d(TAG, "onEnabled called")
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // Cancels every poster-loading coroutine still running; cancelChildren leaves
        // ScopeHolder's scope usable if a widget is placed again later.
        ScopeHolder.cancelAll()
        mmkv.clearAll()
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        // clearAll wipes every key in the widget store, not only data tied to the ids in
        // appWidgetIds.
        mmkv.clearAll()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // super.onReceive still routes the standard widget broadcasts to onUpdate, onDeleted and
        // the others; only the custom action is handled here, and it refreshes every placed
        // instance of this provider.
        super.onReceive(context, intent)
        if (context != null && intent?.action == "com.torrerex.storyline.UPDATE_WIDGET") {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, MyWidgetProvider::class.java)
            // An empty array, when no instance is placed, simply makes the loop do nothing.
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            for (appWidgetId in appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId)
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        Log.d(TAG, "onUpdate called with ${appWidgetIds.size} widget(s)")
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    companion object {
        private const val TAG = "MyWidgetProvider"

        /**
         * Multi-process mode lets other processes of the app share the same "widget_db" store;
         * lazy delays opening it until first access.
         */
        internal val mmkv by lazy {
            MMKV.mmkvWithID("widget_db", MMKV.MULTI_PROCESS_MODE)
        }

        /** Stores the first poster (slot 1). */
        internal suspend fun queryInBackground(
            widgetName: String,
            orderName: String,
        ) = saveFirstPoster(widgetName, orderName)

        /** Stores the second poster (slot 2) unless it repeats slot 1. */
        internal suspend fun storeValueInBackground(key: String, value: String) {
            withContext(Dispatchers.IO) {
                savePosterId(key, value)
            }
        }

        internal suspend fun storeValuesInBackground(
            keys: Array<String>,
            values: Array<String>,
        ) {
            withContext(Dispatchers.IO) {
                savePosterList(keys, values)
            }
        }

        /** Stores the episode to resume [oneId] at, read back by [processUrlInBackground]. */
        internal suspend fun queryByIdInBackground(oneId: String, ref: Int) = savePlayOrder(oneId, ref)


        internal fun updateWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            Log.d(TAG, "updateAppWidget called: widgetId=$appWidgetId")

            // 创建 RemoteViews
            val views = RemoteViews(context.packageName, LayoutRes.widget_layout)

            // 定义目标尺寸（dp）
            val targetWidth = 74
            // Poster slot size in dp, converted to pixels below and passed to every poster loader
            // so bitmaps match the slot.
            val targetHeight = 104

            // 转换为 pixels
            val displayMetrics = context.resources.displayMetrics
            // applyDimension multiplies by display density and toInt truncates; at density 2.75,
            // width 74 gives 203.5, so 203 px, and height 104 gives exactly 286 px.
            val widthPx =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, targetWidth.toFloat(), displayMetrics)
                    .toInt()
            val heightPx =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, targetHeight.toFloat(), displayMetrics)
                    .toInt()

            // 设置标题区域点击事件
            bindHeadAreaClick(context, views)

            // 从 URL 加载图片并设置到 widget，传递目标尺寸
            if (PrivacyUtil.isPrivacyAgree()) {
                // Dispatchers.Main posts this body, so when updateWidget runs on the main thread
                // the coroutine starts only after updateAppWidget below has pushed the full
                // layout, and its partial updates then merge onto that layout.
                ScopeHolder.scope.launch {
                    refreshWidgetCoroutine(
                        context,
                        appWidgetManager,
                        appWidgetId,
                        widthPx,
                        heightPx
                    )
                }
            } else { // 隐私协议还未同意则先使用本地图片
                ScopeHolder.scope.launch {
                    // Each index picks the slot through posterResIdFor and also becomes that
                    // slot's click request code.
                    for (index in 1..4) {
                        showDefaultPoster(
                            context,
                            appWidgetManager,
                            appWidgetId,
                            posterResIdFor(index),
                            widthPx,
                            heightPx,
                            index
                        )
                    }
                }
            }
            // Full update that replaces the widget's whole RemoteViews, including the header
            // click; poster images arrive afterwards through partial updates.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * 绑定标题区域点击事件
         * 跳转到首页：duohua://Main
         */
        private fun bindHeadAreaClick(context: Context, views: RemoteViews) {
            // Produces the Main URI with ref=desktop_shortcut appended as a query parameter.
            val mainUri = Uri.parse("duohua://Main")
                .buildUpon()
                .appendQueryParameter(
                    "ref",
                    "desktop_shortcut"
                )
                .build()

            val mainIntent = Intent(Intent.ACTION_VIEW, mainUri).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            // FLAG_IMMUTABLE is required when targeting Android 12 and later; request code 200
            // stays apart from the poster codes 1 to 4.
            val mainPendingIntent = PendingIntent.getActivity(
                context,
                200, // 使用固定 requestCode 200 保持唯一性
                mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // 设置点击事件到标题区域
            views.setOnClickPendingIntent(IdRes.head_area, mainPendingIntent)
        }

        /**
         * 检查付费状态并更新角标
         */
        internal suspend fun checkPayStatusInBackground(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            // The second argument is the suspend block itself, run on the IO dispatcher; its
            // result is discarded.
            withContext(Dispatchers.IO, WidgetPayStatusChecker(context, appWidgetManager, appWidgetId))
        }

        /**
         * Out-of-range indexes fall back to the first slot, so 0 or 5 both map to poster_1.
         */
        internal fun posterResIdFor(index: Int): Int = when (index) {
            1 -> IdRes.poster_1
            2 -> IdRes.poster_2
            3 -> IdRes.poster_3
            4 -> IdRes.poster_4
            else -> IdRes.poster_1
        }

        /**
         * 更新 poster ImageView 的 Bitmap 资源
         */
        private suspend fun updatePosterInBackground(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            targetWidthPx: Int,
            targetHeightPx: Int
        ) {
            withContext(Dispatchers.IO, WidgetPosterRefresher(
                    context,
                    appWidgetManager,
                    appWidgetId,
                    targetWidthPx,
                    targetHeightPx
                ))
        }

        /**
         * 批量更新海报
         */
        internal suspend fun updatePostersInBackground(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            targetWidthPx: Int,
            targetHeightPx: Int
        ) {
            // Runs the PosterBatchUpdater block on the IO dispatcher with the pixel sizes computed
            // in updateWidget.
            withContext(Dispatchers.IO, PosterBatchUpdater(
                    context,
                    appWidgetManager,
                    appWidgetId,
                    targetWidthPx,
                    targetHeightPx
                ))
        }

        /**
         * 从URL获取Bitmap
         */
        fun fetchBitmap(url: String): Bitmap? = try {
            // execute blocks the calling thread; a non-2xx status, a missing body, undecodable
            // data or any thrown exception all end as null.
            val client = OkHttpClient()
            val request = Request.Builder().url(url).build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                response.body?.byteStream()?.use { inputStream ->
                    val options = BitmapFactory.Options().apply {
                        // RGB_565 stores 2 bytes per pixel and no alpha, so a 222 by 312 bitmap
                        // takes 138,528 bytes instead of 277,056.
                        inPreferredConfig = android.graphics.Bitmap.Config.RGB_565
                        inDither = false
                        inPurgeable = true
                        inInputShareable = true
                    }
                    BitmapFactory.decodeStream(inputStream, null, options)
                }
            } else null
        } catch (_: Exception) {
            null
        }

        /**
         * 显示默认海报图（当URL加载失败时）
         */
        internal fun showDefaultPoster(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            posterViewId: Int,
            targetWidthPx: Int,
            targetHeightPx: Int,
            index: Int
        ) {
            try {
                // Unknown view ids fall back to the poster_1 drawable and href, matching the
                // fallback in posterResIdFor.
                val defaultRes = when (posterViewId) {
                    IdRes.poster_1 -> DrawableRes2.poster_1
                    IdRes.poster_2 -> DrawableRes2.poster_2
                    IdRes.poster_3 -> DrawableRes2.poster_3
                    IdRes.poster_4 -> DrawableRes2.poster_4
                    else -> DrawableRes2.poster_1
                }
                val defaultHref = when (posterViewId) {
                    IdRes.poster_1 -> "110000056995909758"
                    IdRes.poster_2 -> "110000056332919357"
                    IdRes.poster_3 -> "110000054154577037"
                    IdRes.poster_4 -> "110000055744566485"
                    else -> "110000056995909758"
                }

                // 直接加载并缩放默认图
                val original = BitmapFactory.decodeResource(context.resources, defaultRes)
                val scaled = original.scale(targetWidthPx, targetHeightPx)
                // scale can return the same instance when the size already matches, so the source
                // is recycled only when a new bitmap was made.
                if (scaled !== original) {
                    original.recycle()
                }

                // 转换为圆角Bitmap
                val roundedBitmap = RoundedBitmapUtils.createRoundedBitmap(scaled, 8f, context)

                // 更新widget
                val views = RemoteViews(context.packageName, LayoutRes.widget_layout)
                views.setImageViewBitmap(posterViewId, roundedBitmap)
                bindDramaClickIntent(
                    context,
                    views,
                    posterViewId,
                    index,
                    defaultHref
                )
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)

            } catch (e: Exception) {
                // If decodeResource yields null, the call to scale throws and ends here; the slot
                // keeps whatever it showed before.
                Log.e(TAG, "Failed to load default poster", e)
            }
        }

        internal fun bindDramaClickIntent(
            context: Context,
            views: RemoteViews,
            posterViewId: Int,
            requestCode: Int,
            href: String
        ) {
            // The slot's href becomes the oneId query parameter, followed by ref=desktop_shortcut.
            val posterUri = Uri.parse("duohua://PlayDramaDetail")
                .buildUpon()
                .appendQueryParameter(
                    "oneId",
                    href
                )
                .appendQueryParameter("ref", "desktop_shortcut")
                .build()

            val posterIntent = Intent(Intent.ACTION_VIEW, posterUri).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            // requestCode is the slot index (1 to 4) from the callers shown, keeping each slot's
            // PendingIntent apart from the header's code 200.
            val posterPendingIntent = PendingIntent.getActivity(
                context,
                requestCode,
                posterIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            views.setOnClickPendingIntent(posterViewId, posterPendingIntent)
        }

        internal suspend fun loadPosterFromUrl(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            posterViewId: Int,
            posterUrl: String,
            href: String,
            targetWidthPx: Int,
            targetHeightPx: Int,
            requestCode: Int,
        ) {
            try {
                // The network fetch blocks on whatever dispatcher the caller runs on.
                val bitmap = fetchBitmap(posterUrl)
                if (bitmap != null) {
                    val scaledBitmap = bitmap.scale(targetWidthPx, targetHeightPx)
                    // Same identity rule as in showDefaultPoster: recycle the fetched bitmap only
                    // if scaling produced a new one.
                    if (scaledBitmap !== bitmap) bitmap.recycle()
                    val roundedBitmap = RoundedBitmapUtils.createRoundedBitmap(scaledBitmap, 8f, context)

                    // Runs the WidgetBitmapApplier block on the main dispatcher with the rounded
                    // bitmap, href and request code.
                    withContext(Dispatchers.Main, WidgetBitmapApplier(
                            context,
                            posterViewId,
                            roundedBitmap,
                            requestCode,
                            href,
                            appWidgetManager,
                            appWidgetId
                        ))
                } else {
                    // A failed fetch falls back to the bundled poster, passing requestCode as the
                    // index so the slot's click request code stays the same.
                    showDefaultPoster(
                        context,
                        appWidgetManager,
                        appWidgetId,
                        posterViewId,
                        targetWidthPx,
                        targetHeightPx,
                        requestCode
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load poster: $posterUrl", e)
                // 出错也显示默认图
                showDefaultPoster(
                    context,
                    appWidgetManager,
                    appWidgetId,
                    posterViewId,
                    targetWidthPx,
                    targetHeightPx,
                    requestCode
                )
            }
        }

        /**
         * Returns whatever the PlayOrderReader block yields for url, run on the IO dispatcher.
         */
        internal suspend fun processUrlInBackground(url: String) =
            withContext(Dispatchers.IO, PlayOrderReader(url))

        object ScopeHolder {
            // SupervisorJob keeps one failing poster coroutine from cancelling its siblings or the
            // scope itself.
            private val job = SupervisorJob()
            val scope = CoroutineScope(Dispatchers.Main + job)

            fun cancelAll() {
                // cancelChildren stops running children but leaves job active; cancel() would make
                // the scope refuse every later launch.
                job.cancelChildren()
            }
        }
    }
}
