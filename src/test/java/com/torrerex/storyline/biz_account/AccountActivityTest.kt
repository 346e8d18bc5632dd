package com.torrerex.storyline.biz_account

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.onFirst
import androidx.test.core.app.ActivityScenario
import com.tencent.mmkv.MMKV
import com.torrerex.storyline.biz_account.presentation.screen.AccountActivity
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** The profile page (AccountActivity) as a logged-in user edits it. */
@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val standIn = StandInServer()
    private val phone = "13700137000"

    @Before
    fun setUp() {
        runBlocking {
            AccountManager.requestCode(phone)
            AccountManager.loginByCode(phone, standIn.server.smsCode(phone)!!)
        }
    }

    @After
    fun tearDown() {
        MMKV.mmkvWithID("one_track_cache_db", 1).clearAll()
    }

    @Test
    fun theProfilePageShowsTheLoggedInUser() {
        val user = AccountManager.getUserInfoWithBlock()!!
        ActivityScenario.launch(AccountActivity::class.java).use {
            rule.waitUntil(10_000) { rule.onAllNodes(hasText(phone)).fetchSemanticsNodes().isNotEmpty() }
            // The nickname field starts from the stored name, and the id row shows the user's id.
            rule.onAllNodes(hasSetTextAction()).onFirst().assert(hasText(user.userName!!))
            rule.onNode(hasText(user.userId.toString())).assertExists()
        }
    }
}
