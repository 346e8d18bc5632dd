package com.torrerex.storyline.biz_mainpage.mine.setting

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.config.RemoteConfigManager
import app.res.Strings
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.dependencies.utils.SettingUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The settings list: a switch is kept, the cache is cleared, and the font-size choice scales the
 * app's text.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        // Set up here before any activity launches, as the screens below read SettingUtils and
        // AccountManager.
        Utils.init(app)
        MMKV.initialize(app)
        AccountManager.initialize(app)
    }

    @Test
    fun theDarkThemeSwitchIsKept() {
        // It starts off, so the click is shown to turn it on.
        assertFalse(SettingUtils.getBoolean("is_home_dark_mode", false))
        ActivityScenario.launch(SettingActivity::class.java).use { scenario ->
            // The switch is the clickable on the title's row.
            val title = rule.onNodeWithText("暗色主题").performScrollTo().fetchSemanticsNode().boundsInRoot
            // Unmerged tree, so the switch is not folded into its row; the row's own clickable is
            // ruled out by needing a left edge right of the title.
            rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("暗色主题")), useUnmergedTree = true)
                .fetchSemanticsNodes().single { it.boundsInRoot.center.y in title.top..title.bottom && it.boundsInRoot.left > title.left }
                .config[SemanticsActions.OnClick].action!!.invoke()
            rule.waitForIdle()
            assertTrue(SettingUtils.getBoolean("is_home_dark_mode", false))
            // The running config's flag changes too, not only the stored one.
            assertTrue(RemoteConfigManager.isHomeDarkMode)
            // After recreate, the stored value must still be on and the screen still built.
            scenario.recreate()
            rule.onNodeWithText("暗色主题").assertExists()
            assertTrue(SettingUtils.getBoolean("is_home_dark_mode", false))
        }
    }

    @Test
    fun clearingTheCacheEmptiesIt() {
        // 64 KiB, so the cache has something to clear.
        File(app.cacheDir, "poster.png").writeBytes(ByteArray(64 * 1024))
        ActivityScenario.launch(SettingActivity::class.java).use {
            rule.onNodeWithText(app.getString(Strings.setting_clear_cache)).performScrollTo().performClick()
            // Polled for up to 5 s, since clearing need not finish within the click.
            rule.waitUntil(5_000) { app.cacheDir.listFiles().orEmpty().none { it.name == "poster.png" } }
        }
    }

    @Test
    fun theLargeFontChoiceScalesTheAppsText() {
        ActivityScenario.launch(SettingFontSizeActivity::class.java).use { scenario ->
            scenario.onActivity { assertEquals(1f, it.resources.configuration.fontScale) }
        }
        // What the screen's confirm stores for "large" before it restarts the app.
        SettingUtils.put("font_follow_system", false)
        SettingUtils.put("font_size_large", true)
        // Reads the two keys just written.
        assertTrue(SettingFontSizeActivity.isLargeFontSize())
        // A new launch applies the stored choice: 1.16 for large.
        ActivityScenario.launch(SettingFontSizeActivity::class.java).use { scenario ->
            scenario.onActivity { assertEquals(1.16f, it.resources.configuration.fontScale) }
        }
    }
}
