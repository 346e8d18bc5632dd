package com.torrerex.storyline.debug

import android.app.Application
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** The debug page's switches store the settings that RetrofitClient reads at its next start. */
@RunWith(AndroidJUnit4::class)
class DebugActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val compose = createAndroidComposeRule<DebugActivity>()

    /**
     * The chain runs Utils and MMKV setup before the compose rule launches DebugActivity, so the
     * activity can read settings while it is created.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            Utils.init(app)
            MMKV.initialize(app)
        }
    }).around(compose)

    @Test
    fun theProxyAndLogSwitchesAreStored() {
        // The setting starts off, so a true value afterwards can only come from the click.
        assertFalse(SettingUtils.getBoolean("proxy", false))
        // The page's switches in order: staging, canary, production, proxy (开启抓包), log (开启日志), ...
        compose.onNodeWithText("开启抓包").assertExists()
        // Indexes 3 and 4 follow the switch order listed above, and a change in that order breaks
        // them. Each switch is scrolled to first because a later one may lie below the visible
        // part.
        compose.onAllNodes(isToggleable())[3].performScrollTo().performClick()
        compose.onAllNodes(isToggleable())[4].performScrollTo().performClick()
        assertTrue(SettingUtils.getBoolean("proxy", false))
        assertTrue(SettingUtils.getBoolean("log", false))
    }
}
