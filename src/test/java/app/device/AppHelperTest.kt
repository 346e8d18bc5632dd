package app.device

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppHelperTest {
    @Before
    fun setUp() {
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
    }

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun keyGuardLetsOneRunThroughPerInterval() {
        var runs = 0
        AppHelper.runWithKeyGuard("report-submit", 1000L) { runs++ }
        // Same key within 1000 ms, so this block is dropped. A different key still runs.
        AppHelper.runWithKeyGuard("report-submit", 1000L) { runs++ }
        AppHelper.runWithKeyGuard(tag = "other", intervalMs = 1000L) { runs++ }
        assertEquals(2, runs)
        // 1001 ms is just past the 1000 ms interval, so the key is free again.
        advance(1001)
        AppHelper.runWithKeyGuard(key = "report-submit", minIntervalMs = 500L) { runs++ }
        assertEquals(3, runs)

        AppHelper.markKeyDelayed("AddDesktop", 1000L)
        assertTrue(AppHelper.isKeyDelayed("AddDesktop"))
        // After exactly 1000 ms the delay counts as over.
        advance(1000)
        assertFalse(AppHelper.isKeyDelayed("AddDesktop"))
    }

    @Test
    fun delayedRunsKeepTheLatestBlockAndDebouncedRunsWaitForQuiet() {
        val seen = mutableListOf<String>()
        AppHelper.runDelayed("k") { seen += "first" }
        // The second call replaces the first, so only "latest" runs.
        AppHelper.runDelayed("k") { seen += "latest" }
        advance(300)
        assertEquals(listOf("latest"), seen)

        AppHelper.runDebounced("d") { seen += "d1" }
        advance(200)
        // Restarts the wait, so d1 never runs.
        AppHelper.runDebounced("d") { seen += "d2" }
        advance(200)
        assertEquals(listOf("latest"), seen)
        // d2 runs 300 ms after the last call, while 200 ms was not enough.
        advance(100)
        assertEquals(listOf("latest", "d2"), seen)
    }

    @Test
    fun scoresAndTextMatchesFollowTheirRules() {
        assertEquals(75, AppHelper.calcPercent(2, 1, 1))
        // All-zero counts give 0 rather than failing.
        assertEquals(0, AppHelper.calcPercent(0, 0, 0))
        assertEquals("剧场", AppHelper.longestCommonSubstring("小剧场大全", "剧场"))
        assertEquals("", AppHelper.longestCommonSubstring("abc", "xyz"))
        // An unparseable date gives 0.
        assertEquals(0L, AppHelper.dateToMillis("not a date"))
        // A date without a time parses earlier than 10:00 on that same day.
        assertTrue(AppHelper.dateToMillis("2024-05-01") < AppHelper.dateToMillis("2024-05-01 10:00:00"))
    }
}
