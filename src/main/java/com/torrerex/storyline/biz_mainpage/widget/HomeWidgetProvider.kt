/*
 * Drives a home-screen app widget with a header area and four poster slots, each with a badge, a
 * click target and an image. Every entry point builds a fresh RemoteViews from the widget_home
 * layout and passes it to renderFromCache. The entry points are the system update callbacks, the
 * boot and data-cleared broadcasts, widget ID remaps and the companion's refresh functions.
 * renderFromCache picks the poster list, binds badges and clicks synchronously, and starts
 * background threads that decode images. Each thread hands its finished bitmap to pushPoster,
 * which applies it only while that RemoteViews is still latestViews. Poster slots and the
 * first-slot flag persist in a multi-process MMKV store keyed by slot numbers 1 to 4.
 */
package com.torrerex.storyline.biz_mainpage.widget

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews

import com.torrerex.dependencies.utils.RoundedBitmapUtils
import com.torrerex.dependencies.utils.SourceUtil
import com.torrerex.storyline.base_data.video.entity.VideoItemEntity
import com.tencent.mmkv.MMKV

import com.torrerex.dependencies.privacy.PrivacyUtil

import id.MiuiWidgetHelper

import java.io.IOException
import java.util.concurrent.TimeUnit

import jd.StoryResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import res.R.drawable as PosterDrawableRes

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import res.R.drawable as DrawableRes
import res.R.id as IdRes
import res.R.layout as LayoutRes

class HomeWidgetProvider : AppWidgetProvider() {

    companion object {
        private const val TAG = "HomeWidgetProvider"

        /**
         * Bundled fallback posters, each a oneId paired with a drawable. They are used when
         * privacy is not agreed, when the cache is empty, and to fill out buildFallbackState.
         */
        private val defaultPosters = listOf(
            "110000056744962761" to PosterDrawableRes.ic_widget_110000056744962761,
            "110000060581593973" to PosterDrawableRes.ic_widget_110000060581593973,
            "110000059571953073" to PosterDrawableRes.ic_widget_110000059571953073,
            "110000057888369770" to PosterDrawableRes.ic_widget_110000057888369770,
            "110000060027304587" to PosterDrawableRes.ic_widget_110000060027304587,
            "110000059069740571" to PosterDrawableRes.ic_widget_110000059069740571,
            "110000059969142912" to PosterDrawableRes.ic_widget_110000059969142912,
            "110000062306622986" to PosterDrawableRes.ic_widget_110000062306622986,
            "110000055945855979" to PosterDrawableRes.ic_widget_110000055945855979,
            "110000053967694009" to PosterDrawableRes.ic_widget_110000053967694009,
        )

        /**
         * Lookup used by loadCachedPosters, so a cached slot whose oneId matches a bundled entry
         * gets its drawable back and loads without the network.
         */
        private val defaultPosterResIds = defaultPosters.toMap()

        /**
         * Volatile so the image threads read the newest assignment from renderFromCache.
         * pushPoster compares against it by identity, not equality.
         */
        @Volatile
        private var latestViews: RemoteViews? = null

        /**
         * Opened lazily in multi-process mode, so every process that opens this ID shares the same
         * keys. These are the throttle timestamp, the first-slot flag and the per-slot oneId,
         * poster URL and title.
         */
        private val mmkv by lazy {
            createMmkv()
        }

        private fun createMmkv(): MMKV {
            return MMKV.mmkvWithID(
                "home_widget_db",
                MMKV.MULTI_PROCESS_MODE
            )
        }

        /**
         * One client shared by every poster download, with a 3 s connect timeout and 5 s read and
         * write timeouts.
         */
        private val httpClient by lazy {
            createHttpClient()
        }

        private fun createHttpClient(): OkHttpClient =
            OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build()

        /**
         * In loadPosterImages a non-null, non-zero localPosterResId wins over vertPosterUrl. A
         * blank URL with no local resource leaves the slot's layout image unchanged.
         */
        internal data class WidgetPosterItem(
            val oneId: String,
            val vertPosterUrl: String?,
            val localPosterResId: Int? = null,
            val title: String = ""
        )

        // ──────────── 核心刷新 ────────────

        suspend fun refreshWidgetData(context: Context) {
            // Does nothing when no widget instance exists, and runs at most once per 60 s. For
            // example, a last update at 1,000,000 ms and a call at 1,030,000 ms differ by 30,000
            // ms, which is under 60,000, so the call is skipped.
            Log.d(TAG, "[HW_REFRESH_ENTRY] source=refreshWidgetData")

            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, HomeWidgetProvider::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            Log.d(TAG, "[HW_UPDATE_WIDGET] appWidgetIds=${appWidgetIds.contentToString()}")
            if (appWidgetIds.isEmpty()) {
                Log.d(TAG, "[HW_UPDATE_WIDGET] skip=no_widget_instance")
                return
            }
            val lastUpdateTime = mmkv.decodeLong("home_widget_last_update_time", 0L)
            if (System.currentTimeMillis() - lastUpdateTime < 60 * 1000L) {
                Log.d(TAG, "[HW_UPDATE_WIDGET] skip=too_frequent")
                return
            }
            // The stamp is written before the load runs, so a load that fails or throws still
            // blocks further calls for the next 60 s.
            mmkv.encode("home_widget_last_update_time", System.currentTimeMillis())

            // Suspends until the IO-dispatcher load completes, so the render below reads state
            // only after that load has finished.
            loadWidgetDataOnIo(context)

            val views = RemoteViews(context.packageName, LayoutRes.widget_home)
            renderFromCache(context, views)
            // Updating by ComponentName applies the same views to every instance of this provider.
            appWidgetManager.updateAppWidget(componentName, views)
            Log.d(TAG, "[HW_UPDATE_WIDGET] update_done by_component=true")
        }

        /**
         * Returns at once. Each call creates a new IO-dispatcher scope that no lifecycle owns, and
         * nothing observes the result.
         */
        fun launchRefresh(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                RefreshWidgetLambda(context)(this)
            }
        }

        /**
         * Same render-and-push as refreshWidgetData, but with no 60 s throttle and no data load,
         * so it shows only what is already cached.
         */
        fun refreshAllWidgetViews(context: Context) {
            Log.d(TAG, "[HW_REFRESH_ENTRY] source=updateWidgetViews")
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, HomeWidgetProvider::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            Log.d(TAG, "[HW_UPDATE_WIDGET] appWidgetIds=${appWidgetIds.contentToString()}")
            if (appWidgetIds.isEmpty()) {
                Log.d(TAG, "[HW_UPDATE_WIDGET] skip=no_widget_instance")
                return
            }
            val views = RemoteViews(context.packageName, LayoutRes.widget_home)
            renderFromCache(context, views)
            appWidgetManager.updateAppWidget(componentName, views)
            Log.d(TAG, "[HW_UPDATE_WIDGET] views_updated_from_cache")
        }

        // ──────────── 数据加载（IO 线程） ────────────

        private suspend fun loadWidgetDataOnIo(context: Context) =
            withContext(Dispatchers.IO) {
                // The scope of withContext is handed to RecommendFetchLambda, and the caller stays
                // suspended until that invocation returns.
                RecommendFetchLambda()(this)
            }

        // ──────────── 渲染 ────────────

        private fun renderFromCache(context: Context, views: RemoteViews) {
            // Picks posters in this order: MiuiWidgetHelper.posters when non-empty, then random
            // bundled posters if privacy is not agreed, then the MMKV cache, then random bundled
            // posters if the cache is empty.
            Log.d(TAG, "[HW_UPDATE_WIDGET_DATA] renderFromCache start")
            // Set before any image thread starts, so this render's threads match it. Image threads
            // still running from any earlier render now fail the identity check in pushPoster and
            // drop their bitmaps.
            latestViews = views
            // Posters from the helper override both privacy state and the cache. They render with
            // privacyAgreed=true and the helper's badge texts, and are cached with the first-slot
            // flag cleared.
            val items = MiuiWidgetHelper.posters
            if (!items.isNullOrEmpty()) {
                val badges = MiuiWidgetHelper.badgeTexts
                val posterItems = items.mapIndexed { _, r ->
                    WidgetPosterItem(
                        r.oneId ?: "",
                        (r.vertPoster?.takeIf { it.isNotBlank() } ?: r.fallbackPoster ?: "").stripBackticks(),
                        title = r.title ?: ""
                    )
                }

                // Writes one set of keys per item. loadCachedPosters reads back only slots 1 to 4.
                cachePosters(posterItems, firstSlotIsLastView = false)
                bindPosterBadges(
                    views,
                    privacyAgreed = true,
                    firstSlotIsLastView = false,
                    posters = posterItems,
                    badgeTexts = badges
                )
                bindPosterClicks(context, views, posterItems)
                loadPosterImages(context, views, posterItems)
                return
            }

            val privacyAgreed = PrivacyUtil.isPrivacyAgree()

            var cachedPosters: List<WidgetPosterItem>
            val firstSlotLastView: Boolean

            // Without privacy consent the cache is ignored, and four random bundled posters
            // replace it. A later consented render therefore reads these same bundled posters back
            // from the cache path.
            if (!privacyAgreed) {
                cachedPosters = pickRandomPosters().map { (oneId, resId) ->
                    WidgetPosterItem(oneId, null, localPosterResId = resId)
                }
                firstSlotLastView = false
                cachePosters(cachedPosters, false)
            } else {
                // Comes back empty only when all four cached slot oneIds are blank.
                cachedPosters = loadCachedPosters()
                if (cachedPosters.isEmpty()) {
                    cachedPosters = pickRandomPosters().map { (oneId, resId) ->
                        WidgetPosterItem(oneId, null, localPosterResId = resId)
                    }
                    firstSlotLastView = false
                    cachePosters(cachedPosters, false)
                } else {
                    // The stored flag is read only in this branch. Every other branch writes
                    // false.
                    firstSlotLastView =
                        mmkv.decodeBool("home_widget_first_slot_last_view", false)
                }
            }


            Log.d(
                TAG,
                "[HW_UPDATE_WIDGET_DATA] renderFromCache posters_size=${cachedPosters.size} firstSlotIsLastView=$firstSlotLastView privacyAgreed=$privacyAgreed"
            )

            // No badgeTexts are passed here, so the built-in default badges are used.
            bindPosterBadges(views, privacyAgreed, firstSlotLastView, cachedPosters)
            bindPosterClicks(context, views, cachedPosters)
            loadPosterImages(context, views, cachedPosters)
        }

        // ──────────── 角标 ────────────

        private fun bindPosterBadges(
            views: RemoteViews,
            privacyAgreed: Boolean,
            firstSlotIsLastView: Boolean,
            posters: List<WidgetPosterItem>,
            badgeTexts: List<String> = emptyList()
        ) {
            // Helper texts are used as given, one per slot by index. Both loops index 0..3, so the
            // list is assumed to hold at least four entries.
            val displayTexts = if (badgeTexts.isNotEmpty()) {
                badgeTexts
            } else {
                // Slot 1 shows "继续观看" (continue watching) only when privacy is agreed and the
                // first slot is the last-viewed item; otherwise it shows "热播". Slot 2 shows "新剧",
                // and slots 3 and 4 show "热播".
                listOf(
                    if (privacyAgreed && firstSlotIsLastView) "继续观看" else "热播", "新剧",
                    "热播", "热播"
                )
            }
            val badgeBgs = if (badgeTexts.isNotEmpty()) {
                badgeTexts.map {
                    // Colors are looked up by the badge's text, and any text missing from
                    // badgeColors gets the red background.
                    MiuiWidgetHelper.badgeColors[it] ?: DrawableRes.widget_badge_bg_red
                }
            } else {
                listOf(
                    if (privacyAgreed && firstSlotIsLastView) DrawableRes.widget_badge_bg_black else DrawableRes.widget_badge_bg_red,
                    DrawableRes.widget_badge_bg_green,
                    DrawableRes.widget_badge_bg_red,
                    DrawableRes.widget_badge_bg_red
                )
            }
            val badgeIds = listOf(
                IdRes.poster_1_badge, IdRes.poster_2_badge,
                IdRes.poster_3_badge, IdRes.poster_4_badge
            )
            for (i in badgeIds.indices) {
                views.setTextViewText(badgeIds[i], displayTexts[i])
                views.setInt(badgeIds[i], "setBackgroundResource", badgeBgs[i])
            }

            // 无障碍描述：角标文字，有标题时再加上标题
            val containerIds = listOf(
                IdRes.poster_1_container,
                IdRes.poster_2_container,
                IdRes.poster_3_container,
                IdRes.poster_4_container,
            )
            // The description is the badge text plus the poster title, for example "热播" and title
            // "X" give "热播 X". A slot with no poster or a blank title gets the badge text alone.
            for (i in containerIds.indices) {
                val text = displayTexts[i]
                val title = posters.getOrNull(i)?.title.orEmpty()
                val desc = if (title.isNotBlank()) "$text $title" else text
                views.setContentDescription(containerIds[i], desc)
            }
        }

        // ──────────── 点击绑定 ────────────

        private fun bindPosterClicks(
            context: Context, views: RemoteViews,
            posters: List<WidgetPosterItem>,
            requestBase: Int = 0,
        ) {
            // The header opens the main deeplink through LauncherBadgeActivity and uses request
            // code 0, which no poster slot uses.
            val headIntent = Intent(context, LauncherBadgeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("deeplink", "duohua://Main?ref=recommended_desktop")
            }
            val headPendingIntent = PendingIntent.getActivity(
                context, 0, headIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(IdRes.head_area, headPendingIntent)

            val containerIds = listOf(
                IdRes.poster_1_container,
                IdRes.poster_2_container,
                IdRes.poster_3_container,
                IdRes.poster_4_container,
            )

            for (i in containerIds.indices) {
                // Slots with no poster or a blank oneId get no click intent. Because the
                // RemoteViews is fresh, they end up with no click handler at all.
                val item = posters.getOrNull(i) ?: continue
                if (item.oneId.isBlank()) {
                    Log.w(TAG, "[HW_UPDATE_WIDGET_DATA] bind_poster_click_skip slot=${i + 1} reason=blank_oneId")
                    continue
                }

                val playDetailIntent = Intent(context, LauncherBadgeActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra(
                        "deeplink",
                        "duohua://PlayDramaDetail?oneId=${item.oneId}&ref=recommended_desktop"
                    )
                }
                // Request codes keep the slots apart, because these intents differ only in extras
                // and PendingIntent matching ignores extras. With requestBase 0 the codes are 10
                // to 13. FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the
                // same code.
                val playDetailPending = PendingIntent.getActivity(
                    context,
                    10 + i + requestBase * 100, playDetailIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
                views.setOnClickPendingIntent(containerIds[i], playDetailPending)
            }
        }

        // ──────────── 图片加载 ────────────

        private fun loadPosterImages(
            context: Context, views: RemoteViews,
            posters: List<WidgetPosterItem>,
        ) {
            // Converts the 68×96 dp poster size to pixels; at density 3.0 this gives 204×288 px.
            val density = context.resources.displayMetrics.density
            val posterW = (68 * density).toInt()
            val posterH = (96 * density).toInt()

            for (i in posters.indices) {
                val item = posters[i]
                // Index 3 and every index above it map to poster_4.
                val viewId = when (i) {
                    0 -> IdRes.poster_1
                    1 -> IdRes.poster_2
                    2 -> IdRes.poster_3
                    else -> IdRes.poster_4
                }

                val localResId = item.localPosterResId
                // A resource ID of 0 counts as absent. When there is neither a resource nor a URL,
                // the slot keeps its layout image.
                if (localResId != null && localResId != 0) {
                    loadLocalPosterAsync(
                        context,
                        localResId,
                        posterW,
                        posterH,
                        viewId,
                        item.oneId,
                        views
                    )
                } else if (!item.vertPosterUrl.isNullOrBlank()) {
                    // The callback runs on the download thread, not the main thread.
                    downloadBitmapAsync(
                        item.vertPosterUrl, posterW, posterH
                    ) { bitmap ->
                        applyDownloadedBitmap(
                            posterW,
                            posterH,
                            context,
                            views,
                            viewId,
                            item,
                            item.vertPosterUrl,
                            bitmap
                        )
                    }
                }
            }
        }


        // ──────────── 图片下载 + 本地 ────────────

        private fun loadLocalPosterAsync(
            context: Context, resId: Int, posterW: Int, posterH: Int,
            viewId: Int, oneId: String, views: RemoteViews,
        ) {
            // Starts a plain thread per local poster, so one render can start up to four threads.
            Thread {
                loadLocalPosterBitmap(
                    context,
                    resId,
                    posterW,
                    posterH,
                    views,
                    viewId,
                    oneId
                )
            }.start()
        }

        /**
         * Decodes the full resource, scales it to the exact slot size without keeping aspect
         * ratio, and rounds the corners with radius 6. Any exception is logged, and the slot is
         * left as it was.
         */
        private fun loadLocalPosterBitmap(
            context: Context,
            localResId: Int,
            posterW: Int,
            posterH: Int,
            views: RemoteViews,
            viewId: Int,
            oneId: String
        ) {
            try {
                val rawOptions = BitmapFactory.decodeResource(
                    context.resources,
                    localResId
                )
                if (rawOptions != null) {
                    val scaled =
                        Bitmap.createScaledBitmap(rawOptions, posterW, posterH, true)
                    if (scaled !== rawOptions) rawOptions.recycle()
                    val finalRounded =
                        RoundedBitmapUtils.createRoundedBitmap(scaled, 6f, context)
                    if (finalRounded !== scaled) scaled.recycle()
                    pushPoster(context, views, viewId, finalRounded)
                }
            } catch (e: Exception) {
                Log.w(TAG, "local bitmap failed: oneId=$oneId resId=$localResId", e)
            }
        }

        /**
         * Each background thread shares and mutates the same RemoteViews under a lock and, while
         * they are the latest rendered set, pushes the whole set, so every completed image update
         * also re-sends the bindings for the other slots.
         */
        private fun pushPoster(context: Context, views: RemoteViews, viewId: Int, bitmap: Bitmap) {
            synchronized(views) {
                if (views !== latestViews) return
                views.setImageViewBitmap(viewId, bitmap)
                // The push targets the whole component, so even a render made for one widget ID
                // updates every instance.
                AppWidgetManager.getInstance(context).updateAppWidget(
                    ComponentName(context, HomeWidgetProvider::class.java), views,
                )
            }
        }

        /**
         * Returns null when the call throws, the response is not successful, the body is missing
         * or empty, or decoding fails. An IOException while reading the body propagates to the
         * caller.
         */
        @Throws(IOException::class)
        private fun downloadBitmap(url: String, reqWidth: Int, reqHeight: Int): Bitmap? {
            val request = Request.Builder().url(url).build()
            val response: Response = try {
                httpClient.newCall(request).execute()
            } catch (e: Exception) {
                return null
            }
            if (!response.isSuccessful) {
                response.close()
                return null
            }
            val body = response.body ?: return null
            try {
                val bytes = body.bytes()
                if (bytes.isEmpty()) return null

                // The first pass reads only the dimensions, so the sample size can be chosen
                // before any pixels are allocated.
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                val sampleSize = calculateInSampleSize(
                    options.outWidth, options.outHeight, reqWidth, reqHeight
                )
                val decodedOptions = BitmapFactory.Options().apply {
                    inJustDecodeBounds = false
                    inSampleSize = sampleSize
                    // RGB_565 uses 2 bytes per pixel and has no alpha, half the memory of
                    // ARGB_8888.
                    inPreferredConfig = Bitmap.Config.RGB_565
                }
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decodedOptions)
            } finally {
                body.close()
            }
        }

        /**
         * Starts a thread per download. downloadBitmapWithCallback passes the bitmap to the
         * callback, or null on failure.
         */
        private fun downloadBitmapAsync(
            url: String, reqWidth: Int, reqHeight: Int,
            callback: (Bitmap?) -> Unit,
        ) {
            Thread { downloadBitmapWithCallback(url, reqWidth, reqHeight, callback) }.start()
        }

        /**
         * Runs the same scale, round and recycle steps as the local path. A null bitmap is logged
         * and leaves the slot unchanged.
         */
        private fun applyDownloadedBitmap(
            posterW: Int, posterH: Int, context: Context, views: RemoteViews,
            viewId: Int, item: WidgetPosterItem, url: String,
            bitmap: Bitmap?,
        ) {
            if (bitmap != null) {
                try {
                    val scaled = Bitmap.createScaledBitmap(
                        bitmap, posterW, posterH, true
                    )
                    if (scaled !== bitmap) bitmap.recycle()
                    val processed =
                        RoundedBitmapUtils.createRoundedBitmap(scaled, 6f, context)
                    if (processed !== scaled) scaled.recycle()
                    pushPoster(context, views, viewId, processed)
                } catch (e: Exception) {
                    Log.w(TAG, "bitmap processing failed: oneId=${item.oneId}", e)
                }
            } else {
                Log.w(TAG, "download bitmap failed: oneId=${item.oneId}, url=$url")
            }
        }

        private fun downloadBitmapWithCallback(
            url: String, reqWidth: Int, reqHeight: Int,
            callback: (Bitmap?) -> Unit,
        ) {
            try {
                val bitmap = downloadBitmap(url, reqWidth, reqHeight)
                if (bitmap != null) {
                    callback(bitmap)
                } else {
                    callback(null)
                }
            } catch (e: Exception) {
                // Exceptions from downloadBitmap, including body read errors, are turned into a
                // null callback here.
                Log.w(TAG, "downloadBitmapAsync error: $url", e)
                callback(null)
            }
        }

        // ──────────── 缓存读写 ────────────

        internal fun cachePosters(posters: List<WidgetPosterItem>, firstSlotIsLastView: Boolean) {
            // Keys are 1-based per slot. Writing fewer than four posters leaves the higher slots'
            // old values in place, and loadCachedPosters will still read them.
            mmkv.encode("home_widget_first_slot_last_view", firstSlotIsLastView)
            for ((i, item) in posters.withIndex()) {
                mmkv.encode("home_widget_poster_${i + 1}_oneId", item.oneId)
                mmkv.encode("home_widget_poster_vert_${i + 1}_vertPoster", item.vertPosterUrl ?: "")
                mmkv.encode("home_widget_poster_title_${i + 1}_title", item.title)
            }
        }

        /**
         * Slots with a blank oneId are skipped, so the list compacts: if slot 2 is blank, cached
         * slot 3 comes back at index 1. Bundled posters were stored with an empty URL, but they
         * recover their drawable from the lookup.
         */
        private fun loadCachedPosters(): List<WidgetPosterItem> {
            val posters = mutableListOf<WidgetPosterItem>()
            for (i in 1..4) {
                val oneId = mmkv.decodeString("home_widget_poster_${i}_oneId", "") ?: ""
                if (oneId.isBlank()) continue
                val vertPoster = mmkv.decodeString(
                    "home_widget_poster_vert_${i}_vertPoster",
                    ""
                ) ?: ""
                val title = mmkv.decodeString("home_widget_poster_title_${i}_title", "") ?: ""
                val localResId: Int? = defaultPosterResIds[oneId]

                posters.add(
                    WidgetPosterItem(
                        oneId = oneId,
                        vertPosterUrl = vertPoster,
                        localPosterResId = localResId,
                        title = title
                    )
                )
            }

            return posters
        }

        /**
         * Trims first, then removes at most one leading and one trailing backtick, so "`abc`"
         * becomes "abc", while spaces inside the backticks remain.
         */
        private fun String.stripBackticks(): String {
            return this.trim().removePrefix("`").removeSuffix("`")
        }

        /**
         * Returns the largest power of two that keeps the decoded size at or above the request.
         * Example: 1080×1440 raw and 204×288 requested give halves of 540×720. At 1, 540 ≥ 204 and
         * 720 ≥ 288, so it doubles to 2. At 2, 270 and 360 still pass, so it doubles to 4. At 4,
         * 135 < 204 stops the loop, returning 4 and decoding 270×360. Any non-positive input
         * returns 1.
         */
        private fun calculateInSampleSize(
            rawOptionsWidth: Int, rawOptionsHeight: Int, reqWidth: Int,
            reqHeight: Int,
        ): Int {
            if (rawOptionsWidth <= 0 || rawOptionsHeight <= 0 || reqWidth <= 0 || reqHeight <= 0) {
                return 1
            }
            var sampleSize = 1
            val halfWidth = rawOptionsWidth / 2
            val halfHeight = rawOptionsHeight / 2
            while ((halfWidth / sampleSize) >= reqWidth && (halfHeight / sampleSize) >= reqHeight) {
                sampleSize *= 2
            }
            return sampleSize.coerceAtLeast(1)
        }

        internal fun pickRandomPair(): Pair<String, Int> {
            // Picks one bundled entry, and repeated calls can return the same one.
            return defaultPosters.random()
        }

        internal fun pickRandomPosters(): List<Pair<String, Int>> {
            // Shuffles a copy and takes four, so the four entries are always distinct.
            return defaultPosters.shuffled().take(4)
        }

        private fun isNotDuplicatePoster(
            oneId: String, list: List<WidgetPosterItem>,
            pair: Pair<String, Int>,
        ): Boolean {
            // Rejects a bundled entry whose oneId matches the click target or any poster already
            // kept.
            if (pair.first == oneId) return false
            for (x in list) {
                if (x.oneId == pair.first) return false
            }
            return true
        }

        private fun pairToPosterItem(pair: Pair<String, Int>): WidgetPosterItem {
            return WidgetPosterItem(oneId = pair.first, null, localPosterResId = pair.second)
        }

        internal fun entityToPosterItem(
            entity: VideoItemEntity?
        ): WidgetPosterItem? {
            // Needs both a non-blank oneId and a non-blank poster. The result never carries a
            // local resource ID.
            if (entity == null) return null
            val vertPoster = entity.poster ?: ""
            val oneId = entity.oneId
            return if (oneId.isNotBlank() && vertPoster.isNotBlank()) {
                WidgetPosterItem(oneId = oneId, vertPosterUrl = vertPoster.stripBackticks(), title = entity.title ?: "")
            } else null
        }

        internal fun buildPostersFromResponse(
            response: StoryResponse,
            maxCount: Int,
        ): MutableList<WidgetPosterItem> {
            // Takes at most the first story from each of the primary, secondary and tertiary
            // lists, in that order. The count limit applies before items without a oneId are
            // dropped, so the result can be shorter than maxCount.
            val candidates = sequenceOf(
                response.primaryStories?.firstOrNull(),
                response.secondaryStories?.firstOrNull(),
                response.tertiaryStories?.firstOrNull(),
            ).filterNotNull().take(maxCount)

            return candidates.mapNotNull { item ->
                val oneId = item.oneId?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                val vertPoster =
                    item.vertPoster?.takeIf { it.isNotBlank() } ?: item.fallbackPoster
                WidgetPosterItem(
                    oneId = oneId,
                    vertPosterUrl = vertPoster?.stripBackticks(),
                    title = item.title ?: ""
                )
            }.toMutableList()
        }

        /**
         * The click target always takes slot 1. Example: cache [A,B,C,D] with target C drops A,
         * then filters out C, leaving [B,D]. One fill is needed, so one random bundled poster X
         * that is not C, B or D is added, giving [C,B,D,X].
         */
        internal fun buildFallbackState(
            privacyAgreed: Boolean,
            clickTarget: WidgetPosterItem,
            firstSlotIsLastView: Boolean,
            reason: String
        ): WidgetPosterState {
            val keep = 3
            val cached = loadCachedPosters()
            // Holds the click target's oneId, which both the cache filter and the duplicate check
            // compare against.
            val clickVertPoster = clickTarget.oneId

            val cachedPosters = cached
                .drop(1)
                .filter { it.oneId.isNotBlank() && it.oneId != clickVertPoster }
                .take(keep)

            // Clamped at zero, although take(keep) already caps the cached list at three.
            val fillCount = (keep - cachedPosters.size).coerceAtLeast(0)
            val fillItems = defaultPosters.asSequence()
                .filter { isNotDuplicatePoster(clickVertPoster, cachedPosters, it) }
                .shuffled().take(fillCount).map {
                    pairToPosterItem(
                        it
                    )
                }
                .toList()

            val posters = buildList {
                add(clickTarget)
                addAll(cachedPosters)
                addAll(fillItems)
            }

            Log.w(
                TAG,
                "[HW_UPDATE_WIDGET_DATA] fallback_fill reason=$reason cached=${cached.size} result=${posters.take(4).size} firstSlotIsLastView=$firstSlotIsLastView"
            )
            // Persisting the four posters with the given flag makes the next cache-path render
            // show the same posters and the matching first badge.
            cachePosters(posters.take(4), firstSlotIsLastView)

            return WidgetPosterState(
                posters = posters.take(4),
                privacyAgreed = privacyAgreed,
                firstSlotIsLastView = firstSlotIsLastView
            )
        }

        /**
         * Prefers entries whose number is at least 5, with null counted as 0, and falls back to
         * the whole list when none qualify. From that set it returns the newest by createTime. For
         * example, numbers [3, 7] pick the 7 entry regardless of its age.
         */
        internal suspend fun pickLatestVideoEntity(
            list: List<VideoItemEntity>
        ): VideoItemEntity? {
            if (list.isEmpty()) return null
            val highQuality =
                list.filter { (it.number ?: 0) >= 5 }
            return (highQuality.ifEmpty { list })
                .maxByOrNull { it.createTime }
        }

        internal data class WidgetPosterState(
            val posters: List<WidgetPosterItem>,
            val privacyAgreed: Boolean,
            val firstSlotIsLastView: Boolean,
        )
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        Log.d(TAG, "[HW_REFRESH_ENTRY] source=onUpdate")
        Log.d(TAG, "[HW_ON_UPDATE] appWidgetIds=${appWidgetIds.contentToString()}")
        // Each ID gets its own RemoteViews and render. Because each render replaces latestViews,
        // only the last render's image threads keep pushing.
        for (appWidgetId in appWidgetIds) {
            updateSingleWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super runs first so the standard widget actions are dispatched. The cases below handle
        // extra actions on top of that.
        super.onReceive(context, intent)
        Log.d(TAG, "[HW_ON_RECEIVE] action=${intent.action}")
        when (intent.action) {
            "miui.appwidget.action.APPWIDGET_UPDATE" -> {
                // This custom update action is handled only when it carries an appWidgetIds array.
                // It is then routed through onUpdate like a normal update.
                val appWidgetIds = intent.getIntArrayExtra("appWidgetIds")
                if (appWidgetIds != null) {
                    Log.d(TAG, "[HW_REFRESH_ENTRY] source=onReceive_miui_update")
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    onUpdate(context, appWidgetManager, appWidgetIds)
                }
            }
            "android.intent.action.BOOT_COMPLETED",
            "android.intent.action.PACKAGE_DATA_CLEARED" -> {
                Log.d(TAG, "[HW_REFRESH_ENTRY] source=onReceive_boot_or_data_cleared")
                // Boot and data-cleared broadcasts re-render from the current cache without
                // loading new data.
                refreshAllWidgetViews(context)
            }
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetId: Int, newOptions: Bundle,
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        Log.d(TAG, "[HW_OPTIONS_CHANGED] appWidgetId=$appWidgetId miuiIdChanged=${newOptions.getBoolean("miuiIdChanged")} miuiIdChangedComplete=${newOptions.getBoolean("miuiIdChangedComplete")}")
        // Remaps only while an ID change is reported and not yet marked complete. If either ID
        // array is missing, nothing happens.
        if (newOptions.getBoolean("miuiIdChanged") && !newOptions.getBoolean("miuiIdChangedComplete")) {
            val oldIds = newOptions.getIntArray("miuiOldIds") ?: return
            val newIds = newOptions.getIntArray("miuiNewIds") ?: return
            Log.d(TAG, "[HW_REFRESH_ENTRY] source=onAppWidgetOptionsChanged_miui_remap")
            remapWidgetIds(oldIds, newIds, newOptions, context, appWidgetManager)
        }
    }

    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        Log.d(TAG, "[HW_ON_RESTORED] oldIds=${oldWidgetIds.contentToString()} newIds=${newWidgetIds.contentToString()}")
        Log.d(TAG, "[HW_REFRESH_ENTRY] source=onRestored")
        val appWidgetManager = AppWidgetManager.getInstance(context)
        remapWidgetIds(oldWidgetIds, newWidgetIds, null, context, appWidgetManager)
    }

    /**
     * Pairs old and new IDs by index. The options update runs before the render, and it writes
     * miuiIdChangedComplete=true, so if those options come back through onAppWidgetOptionsChanged
     * they do not trigger another remap.
     */
    private fun remapWidgetIds(
        oldWidgetIds: IntArray, newWidgetIds: IntArray, newOptions: Bundle?,
        context: Context, appWidgetManager: AppWidgetManager,
    ) {
        Log.d(
            TAG,
            "[HW_ID_REMAP] start oldIds=${oldWidgetIds.contentToString()} newIds=${newWidgetIds.contentToString()}"
        )
        for (i in oldWidgetIds.indices) {
            val newWidgetId = newWidgetIds[i]

            val views = RemoteViews(context.packageName, LayoutRes.widget_home)
            newOptions?.let {
                it.putBoolean("miuiIdChangedComplete", true)
                appWidgetManager.updateAppWidgetOptions(newWidgetId, it)
            }
            // Each iteration renders again and replaces latestViews. Images from earlier
            // iterations are dropped, but the last render's pushes target the whole component.
            renderFromCache(context, views)
            appWidgetManager.updateAppWidget(newWidgetId, views)

            Log.d(
                TAG,
                "[HW_ID_REMAP] remap_done oldId=${oldWidgetIds[i]} newId=$newWidgetId"
            )
        }
    }

    private fun updateSingleWidget(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int,
    ) {
        Log.d(TAG, "[HW_UPDATE_APP_WIDGET] start appWidgetId=$appWidgetId")
        val views = RemoteViews(context.packageName, LayoutRes.widget_home)
        renderFromCache(context, views)
        // The options carry the fixed event code "info1" and the current time as a string, and
        // they are written before the views.
        val opts = Bundle().apply {
            putString("miuiWidgetEventCode", "info1")
            putString("miuiWidgetTimestamp", System.currentTimeMillis().toString())
        }
        appWidgetManager.updateAppWidgetOptions(appWidgetId, opts)
        appWidgetManager.updateAppWidget(appWidgetId, views)
        Log.d(TAG, "[HW_UPDATE_APP_WIDGET] done appWidgetId=$appWidgetId")
    }

    /**
     * Trampoline for every widget click. When SourceUtil.isMainAlive is true and the deeplink
     * contains "Main", it simply finishes. Otherwise it starts an ACTION_VIEW intent whose data is
     * the parsed deeplink, or null when the extra is missing, and then finishes.
     */
    class LauncherBadgeActivity : Activity() {
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (SourceUtil.isMainAlive) {
                val deeplink = intent.getStringExtra("deeplink")
                if (deeplink?.contains("Main") == true) {
                    finish()
                    return
                }
            }
            val intent2 = Intent(Intent.ACTION_VIEW).apply {
                data = intent.getStringExtra("deeplink")?.let { Uri.parse(it) }
            }
            startActivity(intent2)
            finish()
        }
    }
}
