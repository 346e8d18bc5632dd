package com.torrerex.storyline.biz_mainpage.teenager

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_mainpage.mine.setting.TeenModeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Teen mode: a password is set by typing it twice, only that password lets one out again, and
 * leaving clears the start gate (teenager_switch).
 */
@RunWith(RobolectricTestRunner::class)
class TeenModeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun setUp() {
        // Robolectric gives each test a fresh Application, so both are set up again per test,
        // before any screen or setting is touched.
        val app = ApplicationProvider.getApplicationContext<Application>()
        Utils.init(app)
        MMKV.initialize(app)
    }

    @Test
    fun passwordIsSetTwiceThenOnlyItLeavesTeenMode() {
        // Launched for result so that the result code can be read once the page finishes.
        val set = ActivityScenario.launchActivityForResult(SetTeenPasswordActivity::class.java)
        rule.onNodeWithText("开启青少年模式").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("1234")
        rule.onNodeWithText("确认").performClick()
        // A second entry that differs sends one back to the first step.
        rule.onNode(hasSetTextAction()).performTextInput("4321")
        rule.onNodeWithText("确认").performClick()
        // The first step's title showing again is the proof that the mismatch reset the flow.
        rule.onNodeWithText("设置青少年模式密码").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("1234")
        rule.onNodeWithText("确认").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("1234")
        rule.onNodeWithText("确认").performClick()
        assertTrue(finishes(set))
        assertEquals(Activity.RESULT_OK, set.result.resultCode)
        assertEquals("1234", SettingUtils.getString("teenager_password", ""))
        set.close()

        // Teen mode is on: its screen offers only the way out, through the password check.
        SettingUtils.put("teenager_switch", true)
        val teenScenario = ActivityScenario.launch(TeenModeActivity::class.java)
        lateinit var teen: TeenModeActivity
        teenScenario.onActivity { teen = it }
        teen.btnExit.performClick()
        // Robolectric records a start for result in both its for-result queue and its plain
        // started-activity queue.
        val verify = shadowOf(teen).nextStartedActivityForResult
        // Takes the same start out of the plain queue, so that the next plain start read after the
        // result is the main screen's.
        shadowOf(teen).nextStartedActivity
        assertEquals(VerifyTeenPasswordActivity::class.java.name, verify.intent.component?.className)

        // A wrong password must leave the switch on.
        assertFalse(enterPassword(verify.intent, "0000"))
        assertTrue(SettingUtils.getBoolean("teenager_switch", false))
        assertTrue(enterPassword(verify.intent, "1234"))

        // Hands the verify screen's OK back to the teen screen, as the system would; the switch is
        // checked only after this.
        shadowOf(teen).receiveResult(verify.intent, Activity.RESULT_OK, Intent())
        assertFalse(SettingUtils.getBoolean("teenager_switch", true))
        assertEquals("duohua://Main", shadowOf(teen).nextStartedActivity.dataString)
        assertTrue(teen.isFinishing)
        teenScenario.close()
    }

    /** True once [scenario]'s activity finishes within two seconds (its checks run off the main thread). */
    private fun finishes(scenario: ActivityScenario<*>): Boolean {
        repeat(20) {
            var finishing = false
            scenario.onActivity { finishing = it.isFinishing }
            if (finishing) return true
            Thread.sleep(50)
            // The sleep gives background checks real time to run; idleFor then advances the paused
            // main looper so their posted results land. There are 20 rounds of 50 ms each.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        return false
    }

    /** Types [password] into the verify screen and confirms; true when the screen let one out. */
    private fun enterPassword(intent: Intent, password: String): Boolean {
        // Uses the intent the teen screen built, so the verify screen gets the same extras as a
        // real start.
        val verify = ActivityScenario.launchActivityForResult<VerifyTeenPasswordActivity>(intent)
        rule.onNode(hasSetTextAction()).performTextInput(password)
        rule.onNodeWithText("确定").performClick()
        val ok = finishes(verify) && verify.result.resultCode == Activity.RESULT_OK
        verify.close()
        return ok
    }
}
