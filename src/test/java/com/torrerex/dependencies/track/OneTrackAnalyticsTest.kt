package com.torrerex.dependencies.track

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.dependencies.utils.SettingUtils
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OneTrackAnalyticsTest {
    /**
     * The track callback may add from another thread while waitFor reads the list.
     */
    private val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        Utils.init(app)
        MMKV.initialize(app)
        // Records each event that is sent, with its final parameters.
        OneTrackAnalytics.setOnTrackEvent { event, params -> events.add(event to params) }
    }

    /**
     * Polls every 20 ms for up to 10 s. On timeout the message lists the event names tracked so
     * far.
     */
    private fun <T : Any> waitFor(what: String, get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$what; tracked: ${events.map { it.first }}")
    }

    private fun event(name: String) = waitFor("$name was not tracked") {
        events.firstOrNull { it.first == name }?.second
    }

    @Test
    fun eventsTrackedBeforeTheOaidIsKnownAreKeptAndSentOnceWithTheCommonParameters() {
        // The store that OneTrackAnalytics keeps them in, empty as on a fresh install.
        @Suppress("UNCHECKED_CAST")
        val kept = (OneTrackAnalytics::class.java.getDeclaredField("oneTraceDB\$delegate")
            .apply { isAccessible = true }.get(null) as Lazy<MMKV>).value
        // Keys left over from another test would be sent too and break the single-send count
        // below.
        kept.clearAll()
        // As at process start: the OAID lookup has not finished.
        OneTrackAnalytics::class.java.getDeclaredField("mOaidInited")
            .apply { isAccessible = true }.let { (it.get(null) as AtomicBoolean).set(false) }
        runBlocking {
            // 5,000,000 ms is more than the hour a video-over event allows.
            OneTrackAnalytics.track("content_item_video_over", mapOf("duration" to 5_000_000L, "id" to "7"))
            OneTrackAnalytics.track("page_stay", mapOf("duration" to -3L))
            OneTrackAnalytics.track("video_click", mapOf("duration" to "long"))
        }
        val names = listOf("content_item_video_over", "page_stay", "video_click")
        waitFor("the events were not kept") {
            // Keys are the event name, then "+" and more. Only the name part is compared.
            kept.allKeys()?.map { it.substringBefore("+") }?.takeIf { it.containsAll(names) }
        }
        // Nothing is sent while the OAID is unknown.
        assertTrue(events.isEmpty())

        SettingUtils.put("oaid", "oaid-1")
        // With the OAID now stored, init sends the kept events.
        OneTrackAnalytics.initOneTrack(app, "xiaomi", false)

        val videoOver = event("content_item_video_over")
        // A video-over event allows an hour at most, other events a day, and none less than 0.
        assertEquals(3_600_000L, videoOver["duration"])
        assertEquals("7", videoOver["id"])
        assertEquals(IdUtils.deviceId, videoOver["device_info"])
        assertNotNull(videoOver["session"])
        assertEquals("oaid-1", videoOver["oa"])
        // -3 is raised to the floor of 0.
        assertEquals(0L, event("page_stay")["duration"])
        // A duration that is not a number is passed on unchanged.
        assertEquals("long", event("video_click")["duration"])
        waitFor("the kept events were not cleared") { if (kept.allKeys().isNullOrEmpty()) true else null }
        // Gives a duplicate send time to arrive before the count.
        Thread.sleep(200)
        assertEquals(1, events.count { it.first == "content_item_video_over" })
    }

    @Test
    fun aPageExposureEndsTheLastPageWithItsViewAndNamesItAsTheFromPage() {
        SettingUtils.put("oaid", "oaid-1")
        OneTrackAnalytics.initOneTrack(app, "xiaomi", false)
        runBlocking {
            OneTrackAnalytics.trackPage("homepage")
            // Waits for the first exposure so that the second has a page to end.
            event("page_expose")
            OneTrackAnalytics.trackPage("drama_detail")
        }
        val second = waitFor("no second exposure") {
            events.filter { it.first == "page_expose" }.getOrNull(1)?.second
        }
        assertEquals("drama_detail", second["page"])
        assertEquals("homepage", second["from_page"])
        val view = event("page_view")
        assertEquals("homepage", view["page"])
        // The view's duration is how long "homepage" stayed, and it is never negative.
        assertTrue((view["duration"] as Long) >= 0L)
        // The new page is kept as the last page for the next exposure.
        assertEquals("drama_detail", lastPageInfo(OneTrackAnalytics)?.get("page"))
    }
}
