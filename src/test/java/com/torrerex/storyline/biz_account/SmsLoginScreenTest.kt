package com.torrerex.storyline.biz_account

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.tencent.mmkv.MMKV
import com.torrerex.storyline.biz_account.presentation.screen.LoginByPhoneActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** The phone page of LoginByPhoneActivity as a user meets it. */
@RunWith(RobolectricTestRunner::class)
class SmsLoginScreenTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val standIn = StandInServer()

    @After
    fun tearDown() {
        MMKV.mmkvWithID("one_track_cache_db", 1).clearAll()
    }

    /** CustomToastUtil lays its toast over the activity's window as a TextView. */
    private fun toastShown(scenario: ActivityScenario<LoginByPhoneActivity>, text: String): Boolean {
        var found = false
        scenario.onActivity { activity ->
            fun walk(v: View) {
                if (v is TextView && v.text.toString() == text) found = true
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(activity.window.decorView)
        }
        return found
    }

    @Test
    fun aBadNumberIsRefusedAndAGoodOneAsksForTheAgreementBeforeTheCodeIsSent() {
        ActivityScenario.launch(LoginByPhoneActivity::class.java).use { scenario ->
            val field = rule.onAllNodes(hasSetTextAction()).onFirst()
            field.performTextInput("12345")
            rule.onNode(hasText("Check login")).performClick()
            rule.waitForIdle()
            assertTrue(toastShown(scenario, "Invalid phone number"))
            assertNull(standIn.server.smsCode("12345"))

            val phone = "13900139000"
            field.performTextReplacement(phone)
            rule.onNode(hasText("Check login")).performClick()
            // Nothing is sent until the agreement is accepted.
            rule.onNode(hasText("Dialog title")).assertExists()
            assertNull(standIn.server.smsCode(phone))
            rule.onNode(hasText("Agree login")).performClick()
            rule.waitUntil(20_000) { standIn.server.smsCode(phone) != null }
            // The code page follows, with its resend countdown.
            rule.waitUntil(5_000) { rule.onAllNodes(hasText("Resend in", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
