package com.torrerex.storyline.biz_mainpage.mine.setting

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The page that the "UnInstall" shortcut opens: going on to uninstall asks for the reasons first,
 * and only a chosen reason lets one on to the system's app settings.
 */
@RunWith(RobolectricTestRunner::class)
class UninstallRetainTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        Utils.init(app)
        MMKV.initialize(app)
    }

    @Test
    fun aReasonMustBeChosenBeforeGoingOnToUninstall() {
        // A deep link like the shortcut's; setPackage keeps it resolving to this app.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("duohua://UnInstall?ref=shortcut_uninstall")).setPackage(app.packageName)
        ActivityScenario.launch<UninstallRetainActivity>(link).use {
            rule.onNodeWithText("遇到问题了？").assertExists()
            rule.onNodeWithText("继续卸载").performClick()
            rule.onNodeWithText("说说原因，我们会持续改进").assertExists()
            // Kept as a matcher, so each assert below looks the button up again.
            val goOn = rule.onNode(hasText("设置") and hasClickAction())
            // Disabled until a reason is chosen.
            goOn.assertIsNotEnabled()

            rule.onNodeWithText("内容推荐不准").performClick()
            goOn.assertIsEnabled()
            goOn.performClick()
            rule.waitForIdle()

            // Started through the application context, so it is read from the app's shadow.
            val settings = shadowOf(app).nextStartedActivity
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
            // "package:" plus the package name is the URI form the platform's app details screen
            // takes.
            assertEquals("package:${app.packageName}", settings.dataString)
            // Going on closes the reasons sheet.
            rule.onNodeWithText("说说原因，我们会持续改进").assertDoesNotExist()
        }
    }
}
