package com.torrerex.storyline.biz_mainpage.mine.setting

import android.app.Application
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.res.Strings
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.waitFor

/** Logging out and cancelling the account from the settings, each ending the login. */
@RunWith(RobolectricTestRunner::class)
class SettingsAccountTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun loggedIn() = runBlocking { AccountManager.isLogin() }

    @Before
    fun logIn() {
        // serial is static: "13640000000", then "13640000001", so each test has its own account.
        standIn.signIn("136" + (40_000_000 + serial++))
    }

    @Test
    fun logOutAsksFirstThenEndsTheLogin() {
        ActivityScenario.launch(SettingActivity::class.java).use {
            rule.onNodeWithText(app.getString(Strings.setting_logout)).performScrollTo().performClick()
            rule.onNodeWithText("确定退出").performClick()
            // Logout ends asynchronously, so the login state is polled.
            waitFor { !loggedIn() }
        }
    }

    @Test
    fun cancellingTheAccountNeedsTheAgreementAndEndsTheLogin() {
        ActivityScenario.launch(SettingActivity::class.java).use {
            rule.onNodeWithText(app.getString(Strings.setting_privacy)).performScrollTo().performClick()
            rule.onNodeWithText("注销账号").performClick()
            val cancel = app.getString(Strings.privacy_account_cancel)
            rule.onNodeWithText(cancel).performClick()
            // Gives a wrongly accepted cancel time to end the login before the check below.
            Thread.sleep(500)
            check(loggedIn()) { "cancelled without the agreement" }
            // The agreement is the only toggleable node; onNode fails if there are none or
            // several.
            rule.onNode(isToggleable()).performClick()
            rule.onNodeWithText(cancel).performClick()
            waitFor { !loggedIn() }
        }
    }

    companion object {
        private var serial = 0
    }
}
