package com.torrerex.storyline.biz_mainpage.mine.setting

import android.app.Application
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.res.Strings
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Revoking consent from the privacy settings: its confirm waits out the countdown, then the last question follows. */
@RunWith(RobolectricTestRunner::class)
class RevokeConsentTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun revokingConsentAsksAgainOnlyAfterTheCountdown() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ActivityScenario.launch(SettingActivity::class.java).use {
            rule.onNodeWithText(app.getString(Strings.setting_privacy)).performScrollTo().performClick()
            rule.onNodeWithText("撤销同意").performClick()
            // While counting down, the confirm shows the seconds left in its label and is
            // disabled.
            rule.onNodeWithText("确定(10s)").assertIsNotEnabled()
            // 15 s leaves room over the 10 s countdown; when it ends, the label drops the seconds.
            rule.waitUntil(15_000) { rule.onAllNodesWithText("确定").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("确定").assertIsEnabled().performClick()
            // The last question shows only after the enabled confirm.
            rule.onNodeWithText("无法继续使用应用").assertExists()
        }
    }
}
