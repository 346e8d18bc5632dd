package app.series

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.storyline.base_data.video.entity.VideoClarity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * PlaySpeedManager and ClarityHelper keep state across tests, so each test resets what it relies
 * on.
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackChoiceTest {
    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Utils.init(app)
        MMKV.initialize(app)
    }

    @Test
    fun speedFollowsUserChoiceLongPressLockAndRemoteDefault() {
        // The speed is stored, so it is reset first to keep an earlier choice out of every
        // assertion below.
        PlaySpeedManager.resetSpeedToDefault()
        PlaySpeedManager.applyRemoteDefaultSpeed(1.0f)
        assertEquals(1.0f, PlaySpeedManager.getSpeed())
        // Only 1.0 and 1.1 are taken from the server.
        PlaySpeedManager.applyRemoteDefaultSpeed(1.25f)
        assertEquals(1.0f, PlaySpeedManager.getSpeed())

        PlaySpeedManager.setSpeed(1.5f)
        // A user's speed outlives a new remote default.
        PlaySpeedManager.applyRemoteDefaultSpeed(1.1f)
        assertEquals(1.5f, PlaySpeedManager.getSpeed())
        // The user's choice is also written to DataUtils under "play_speed".
        assertEquals(1.5f, DataUtils.getInstance().getData("play_speed"))

        // An unsupported speed falls back to the remote default.
        PlaySpeedManager.setSpeed(1.75f)
        assertEquals(1.1f, PlaySpeedManager.getSpeed())

        PlaySpeedManager.setSpeed(1.25f)
        PlaySpeedManager.lockLongPressSpeed()
        assertTrue(PlaySpeedManager.isLongPressLocked())
        // The long-press lock plays at 2.0 whatever speed was chosen before it.
        assertEquals(2.0f, PlaySpeedManager.getSpeed())
        // Unlocking returns to the remote default, not to the speed chosen before the press.
        PlaySpeedManager.unlockLongPressSpeed()
        assertFalse(PlaySpeedManager.isLongPressLocked())
        assertEquals(1.1f, PlaySpeedManager.getSpeed())
    }

    @Test
    fun clarityPrefersTheChoiceUnderTheCapAndFallsBack() {
        val all = listOf(VideoClarity("480P", "u480"), VideoClarity("720P", "u720"), VideoClarity("1080P", "u1080"))
        // The cap starts at 1080P so it does not limit the saved choice.
        ClarityHelper.currentClarity = "1080P"
        ClarityHelper.saveClarity("720P")
        assertEquals("720P", ClarityHelper.getDefaultClarity())
        assertEquals("u720", ClarityHelper.pickVideoUrl(all))
        // An explicit name overrides the saved 720P.
        assertEquals("u1080", ClarityHelper.pickVideoUrl(all, "1080P"))
        // A missing choice steps down first: 720P, then 480P.
        assertEquals("u480", ClarityHelper.pickVideoUrl(all.filter { it.name != "720P" }, "720P"))

        // The cap only goes down, and a choice above it is served at the cap.
        ClarityHelper.updateCurrentClarity("720P")
        ClarityHelper.updateCurrentClarity("1080P")
        assertEquals("720P", ClarityHelper.currentClarity)
        assertEquals("u720", ClarityHelper.pickVideoUrl(all, "1080P"))
        // Only entries over the cap: the first entry is still played.
        assertEquals("u1080", ClarityHelper.pickVideoUrl(listOf(VideoClarity("1080P", "u1080")), "1080P"))

        assertEquals("720P", ClarityHelper.findClarityName(all, "u720"))
        // An unknown URL still yields a name (720P here), not null.
        assertEquals("720P", ClarityHelper.findClarityName(all, "elsewhere"))
        // The cap only goes down through updateCurrentClarity, so it is restored directly for
        // later tests.
        ClarityHelper.currentClarity = "1080P"
    }
}
