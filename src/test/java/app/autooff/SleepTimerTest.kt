package app.autooff

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import org.junit.After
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
class SleepTimerTest {
    @Before
    fun setUp() {
        // Utilcode's helpers need the application context before SleepTimer runs.
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
    }

    @After
    fun tearDown() = SleepTimer.cancelTimer()

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun countdownShowsRemainingTimeAndEndsWithTimeUp() {
        var timeUps = 0
        SleepTimer.setOnTimeUpCallback { timeUps++ }
        // 3,725,000 ms is 1 h 2 min 5 s, shown as "01:02:05".
        SleepTimer.startTimer(3_725_000)
        // Runs what the start posted to the main looper before the status is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("01:02:05", SleepTimer.status)
        assertTrue(SleepTimer.isTiming())
        advance(1_000)
        assertEquals("01:02:04", SleepTimer.status)
        // 1,000 + 3,724,000 covers the whole 3,725,000 ms, so the countdown reaches zero.
        advance(3_724_000)
        assertEquals(1, timeUps)
        // The end of the countdown switches the timer off and drops the callback.
        assertEquals("未开启", SleepTimer.status)
        assertFalse(SleepTimer.isTiming())
        assertEquals(null, SleepTimer.onTimeUpCallback)
    }

    @Test
    fun episodeEndModeAndEmptyDurationHaveNoCountdown() {
        // Long.MAX_VALUE selects the episode-end mode rather than a countdown.
        SleepTimer.startTimer(Long.MAX_VALUE)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SleepTimer.isEpisodeEnd)
        // A minute later the mode still holds, so nothing ran out.
        advance(60_000)
        assertTrue(SleepTimer.isEpisodeEnd)

        // A new start replaces the mode; a zero duration is up at once.
        var timeUps = 0
        SleepTimer.setOnTimeUpCallback { timeUps++ }
        SleepTimer.startTimer(0)
        // The zero start calls back at once, with no looper idling needed.
        assertEquals(1, timeUps)
        assertEquals("未开启", SleepTimer.status)
    }
}
