package com.torrerex.storyline.biz_account

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.tencent.mmkv.MMKV
import com.torrerex.storyline.biz_account.presentation.screen.AccountActivity
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import standin.StandInServer

/** The profile page (AccountActivity) as a logged-in user edits it. */
@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Signed out at the start, so setUp's code login is the only one.
     */
    @get:Rule
    val standIn = StandInServer(signedOut = true)
    // A number of its own for each test: the code request is guarded per number for 3 s.
    private val phone = "137" + (10_000_000 + serial++)

    companion object {
        // Shared by every test in the run, giving 13710000000, 13710000001 and so on.
        private var serial = 0
    }

    @Before
    fun setUp() {
        runBlocking {
            // The code is requested first. The server then gives back the code it sent to this
            // number.
            AccountManager.requestCode(phone)
            AccountManager.loginByCode(phone, standIn.server.smsCode(phone)!!)
        }
    }

    @After
    fun tearDown() {
        // Otherwise the tracking cache would carry events into the next test.
        MMKV.mmkvWithID("one_track_cache_db", 1).clearAll()
    }

    @Test
    fun theProfilePageShowsTheLoggedInUser() {
        val user = AccountManager.getUserInfoWithBlock()!!
        ActivityScenario.launch(AccountActivity::class.java).use {
            // The phone number shows once the user info has loaded. The wait is up to 10 s.
            rule.waitUntil(10_000) { rule.onAllNodes(hasText(phone)).fetchSemanticsNodes().isNotEmpty() }
            // The nickname field starts from the stored name, and the id row shows the user's id.
            rule.onAllNodes(hasSetTextAction()).onFirst().assert(hasText(user.userName!!))
            // The user id is shown as plain text.
            rule.onNode(hasText(user.userId.toString())).assertExists()
        }
    }

    /** An unbound user's WeChat row asks WeChat to authorise; the WeChat SDK, finding no WeChat here, sends nothing. */
    @Test
    fun theWeChatRowOfAnUnboundUserHandsTheAuthRequestToWeChat() {
        ActivityScenario.launch(AccountActivity::class.java).use {
            rule.waitUntil(10_000) { rule.onAllNodes(hasText("未绑定")).fetchSemanticsNodes().isNotEmpty() }
            // Scrolled into view first, because the row can lie below the visible part of the
            // page.
            rule.onNode(hasText("未绑定")).performScrollTo().performClick()
            rule.waitForIdle()
            // The WeChat SDK logs its failed send under this tag, and that log is the only sign
            // the request was made.
            val logs = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").map { it.msg }
            assertTrue(logs.toString(), logs.any { it.startsWith("sendReq failed") })
        }
    }
}
