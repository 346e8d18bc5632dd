package config

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun switchesAreReadLenientlyAndOutliveARestart() {
        RemoteConfig.init(app)
        // Values of mixed types: boolean and number text, a number, and "oops", which is neither a
        // number nor a boolean.
        RemoteConfig.setConfig(mapOf("hdr_switch" to "true", "comment_switch" to 0, "comment_evaluate_day" to "15", "x" to "oops"))
        RemoteConfig.setExpId("exp-7")
        RemoteConfig.setExpId(null)

        // A second init reads what was stored, showing that the values outlive a restart.
        RemoteConfig.init(app)
        assertTrue(RemoteConfig.getBoolean("hdr_switch", false))
        // The number 0 reads as false.
        assertFalse(RemoteConfig.getBoolean("comment_switch", true))
        assertEquals(15L, RemoteConfig.getLong("comment_evaluate_day", 30L))
        // "oops" is unreadable as a number or a boolean, so both getters return their defaults.
        assertEquals(30L, RemoteConfig.getLong("x", 30L))
        assertTrue(RemoteConfig.getBoolean("x", true))
        assertEquals("15", RemoteConfig.getString("comment_evaluate_day", "1800"))
        assertNull(RemoteConfig.getString("recommend_strategy", null))
        // setExpId(null) left the stored "exp-7" in place.
        assertEquals("exp-7", RemoteConfig.instance.expId())

        // reset clears the stored config too, so the next init starts without it.
        RemoteConfig.reset()
        RemoteConfig.init(app)
        assertFalse(RemoteConfig.getConfigMap().containsKey("hdr_switch"))
    }
}
