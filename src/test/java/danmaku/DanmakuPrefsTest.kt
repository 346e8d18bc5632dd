package danmaku

import android.app.Application
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.webview.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import unnamed.DanmakuSettingScreen

/** The bullet settings (switch, opacity, speed, area, font size): kept across reads and reset from the settings screen. */
@RunWith(AndroidJUnit4::class)
class DanmakuPrefsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Order 0 wraps order 1, so Utils and MMKV are set up before the activity starts.
     */
    @get:Rule(order = 0)
    val init = object : ExternalResource() {
        override fun before() {
            Utils.init(app)
            MMKV.initialize(app)
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<WebActivity>()

    @Test
    fun theSwitchIsRememberedAndTellsItsListeners() {
        val heard = mutableListOf<Boolean>()
        // Registered before the change, so it hears exactly one false.
        DanmakuPrefs.addListener { heard += it }
        DanmakuPrefs.setLocalSwitch(false)
        // The switch is stored under "danmaku_local_switch" and read with true as the fallback, so
        // only a stored false reads false.
        assertFalse(SettingUtils.getBoolean("danmaku_local_switch", true))
        assertFalse(DanmakuPrefs.getLocalSwitch())
        assertFalse(DanmakuPrefs.getSwitchState().value)
        assertEquals(listOf(false), heard)
        // Turning the switch off counts as a custom setting.
        assertTrue(DanmakuPrefs.hasCustomSettings)
    }

    @Test
    fun theSettingsScreenShowsTheStoredValuesAndResetsThemToTheDefaults() {
        // Speed 5 reads 快 and 4 lines reads 4行 on the screen.
        DanmakuPrefs.setSpeed(5)
        DanmakuPrefs.setLines(4)
        compose.runOnUiThread {
            compose.activity.setContentView(ComposeView(compose.activity).apply {
                setContent { DanmakuSettingScreen({}) }
            })
        }
        compose.onNodeWithText("快").assertExists()
        compose.onNodeWithText("4行").assertExists()

        compose.onNodeWithText("恢复默认").performClick()
        // The defaults are speed 3 and 2 lines.
        assertEquals(3, DanmakuPrefs.getSpeed())
        assertEquals(2, DanmakuPrefs.getLines())
        assertEquals(3, DanmakuPrefs.getSpeedState().value)
        assertFalse(DanmakuPrefs.hasCustomSettings)
        // Speed and font size both read 适中 at their defaults.
        compose.onAllNodesWithText("适中").assertCountEquals(2)
        compose.onNodeWithText("2行").assertExists()
    }
}
