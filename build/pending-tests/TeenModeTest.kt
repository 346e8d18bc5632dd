// Pending: moves to src/test/java/com/torrerex/storyline/biz_mainpage/teenager/ once the teen-mode screens are in the build (they need RemoteConfigManager).
package com.torrerex.storyline.biz_mainpage.teenager

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_mainpage.mine.setting.TeenModeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Teen mode: a password is set by typing it twice, only that password lets one out again, and
 * leaving clears the start gate (teenager_switch).
 */
@RunWith(RobolectricTestRunner::class)
class TeenModeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun passwordIsSetTwiceThenOnlyItLeavesTeenMode() {
        val set = ActivityScenario.launchActivityForResult(SetTeenPasswordActivity::class.java)
        rule.onNodeWithText("开启青少年模式").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("1234")
        rule.onNodeWithText("确认").performClick()
        // A second entry that differs sends one back to the first step.
        rule.onNode(hasSetTextAction()).performTextInput("4321")
        rule.onNodeWithText("确认").performClick()
        rule.onNodeWithText("设置青少年模式密码").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("1234")
        rule.onNodeWithText("确认").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("1234")
        rule.onNodeWithText("确认").performClick()
        rule.waitUntil(5_000) { set.result.resultCode == Activity.RESULT_OK }
        set.close()
        assertEquals("1234", SettingUtils.getString("teenager_password", ""))

        // Teen mode is on: its screen offers only the way out, through the password check.
        SettingUtils.put("teenager_switch", true)
        val teenScenario = ActivityScenario.launch(TeenModeActivity::class.java)
        lateinit var teen: TeenModeActivity
        teenScenario.onActivity { teen = it }
        teen.btnExit.performClick()
        val verify = shadowOf(teen).nextStartedActivityForResult
        shadowOf(teen).nextStartedActivity
        assertEquals(VerifyTeenPasswordActivity::class.java.name, verify.intent.component?.className)

        assertFalse(enterPassword(verify.intent, "0000"))
        assertTrue(SettingUtils.getBoolean("teenager_switch", false))
        assertTrue(enterPassword(verify.intent, "1234"))

        shadowOf(teen).receiveResult(verify.intent, Activity.RESULT_OK, Intent())
        assertFalse(SettingUtils.getBoolean("teenager_switch", true))
        assertEquals("duohua://Main", shadowOf(teen).nextStartedActivity.dataString)
        assertTrue(teen.isFinishing)
        teenScenario.close()
    }

    /** Types [password] into the verify screen and confirms; true when the screen let one out. */
    private fun enterPassword(intent: Intent, password: String): Boolean {
        val verify = ActivityScenario.launchActivityForResult<VerifyTeenPasswordActivity>(intent)
        rule.onNode(hasSetTextAction()).performTextInput(password)
        rule.onNodeWithText("确定").performClick()
        rule.waitForIdle()
        val ok = verify.state == Lifecycle.State.DESTROYED && verify.result.resultCode == Activity.RESULT_OK
        verify.close()
        return ok
    }
}
