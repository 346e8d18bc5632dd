/*
 * Tracks page exposure for OneTrackAnalytics. Each trackPage call first closes the previous page
 * by sending page_view with its on-screen duration, then sends page_expose for the new page with
 * an optional from_page. State lives in file-level variables: last page, last exposure map and its
 * time, a one-shot from_page override and screen-off time. The suspend entry points share one
 * Mutex.
 */
package com.torrerex.dependencies.track

import android.os.SystemClock
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.max

@Volatile
private var lastPage: String = ""

@Volatile
private var pageScreenOffDuration: Long = 0

private var lastMap: MutableMap<String, Any>? = null

private var nextFromPageOverride: String? = null

private var lastMapTime: Long = 0

fun getPageScreenOffDuration(): Long {
    // Returns the stored screen-off time and resets it to 0, so it is subtracted from only one
    // duration.
    return pageScreenOffDuration.also { pageScreenOffDuration = 0 }
}

/**
 * 全局上次页面曝光信息。
 */
@Deprecated(
    message = "跨线程操作较多，获取到的lastMap可能不准确",
    replaceWith = ReplaceWith("suspendLastPageInfo()")
)
fun OneTrackAnalytics.lastPageInfo(): MutableMap<String, Any>? {
    return lastMap
}

// Callers also pass the receiver as the first argument.
@Suppress("DEPRECATION")
@JvmName("lastPageInfoOf")
fun lastPageInfo(analytics: OneTrackAnalytics): Map<String, Any>? = analytics.lastPageInfo()

@JvmName("trackPageOf")
suspend fun trackPage(analytics: OneTrackAnalytics, page: String) = analytics.trackPage(page)

/**
 * 若[lastPage]为空，则重写下一次[trackPage]的from_page
 */
fun OneTrackAnalytics.overrideFromPageIfLastPageIsNull(fromPage: String) {
    // lastPage stays empty until the first trackPage, so the override applies only before any page
    // was tracked.
    if (lastPage.isEmpty()) {
        nextFromPageOverride = fromPage
    }
}

/**
 * 重写下一次[trackPage]的from_page
 */
fun OneTrackAnalytics.overrideNextFromPage(fromPage: String) {
    nextFromPageOverride = fromPage
}

/**
 * 额外上报page_view事件
 */
suspend fun OneTrackAnalytics.quitLast() =
    LOCK.withLock {
        lastMap?.let {
            val remains = SystemClock.elapsedRealtime() - lastMapTime - getPageScreenOffDuration()
            val lastMapCopy = mutableMapOf<String, Any>(
                "duration" to max(remains, 0L)
            ).apply {
                putAll(it)
            }
            track("page_view", lastMapCopy)
        }
        // Clearing lastMap stops the next trackPage from reporting this page again.
        lastMap = null
    }


fun setPageScreenOffDuration(longTime: Long) {
    pageScreenOffDuration = longTime
}

// 相比lastPageInfo，增加并发支持
suspend fun OneTrackAnalytics.suspendLastPageInfo() =
    LOCK.withLock {
        lastMap
    }

/**
 * 对page_view使用有所限制，
 * 并发执行的[trackPage]会依序执行发送，因此每次带上的[page]字段，
 * 仅代表上次执行的成功trackPage带上的[page]字段。
 *
 * 另外若需覆写[from_page]字段内容，请保证在[trackPage]前先执行[overrideFromPageIfLastPageIsNull]
 * 或[overrideNextFromPage]
 */
suspend fun OneTrackAnalytics.trackPage(page: String) =
    LOCK.withLock {
        lastMap?.let {
            // Elapsed time since exposure minus screen-off time, clamped at 0: exposed at 10000,
            // now 15000, 2000 off gives 3000.
            val remains = SystemClock.elapsedRealtime() - lastMapTime - getPageScreenOffDuration()
            val lastMapCopy = mutableMapOf<String, Any>(
                "duration" to max(remains, 0L)
            ).apply {
                putAll(it)
            }
            track("page_view", lastMapCopy)
        }
        val trackingMap = mutableMapOf<String, Any>("page" to page)
        // 优先使用一次性的覆写值，否则取上一个页面
        val fromPage = nextFromPageOverride?.also { nextFromPageOverride = null } ?: lastPage
        if (fromPage.isNotEmpty()) {
            trackingMap["from_page"] = fromPage
        }
        lastMap = trackingMap
        lastMapTime = SystemClock.elapsedRealtime()
        track("page_expose", trackingMap)
        // Updated last, so the next call uses this page as from_page.
        lastPage = page
    }

private val LOCK = Mutex()
