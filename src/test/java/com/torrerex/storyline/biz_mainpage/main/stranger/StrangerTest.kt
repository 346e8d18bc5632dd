/*
 * Tests another user's page against a StandInServer that starts signed out; the first test signs
 * in before opening the page. That test opens user 502 through StrangerActivity.open from a bare
 * host activity, follows the user, then opens the page again from a plain intent to check that the
 * server kept the follow. The second test checks that a reused page keeps the new user id after it
 * is recreated.
 */
package com.torrerex.storyline.biz_mainpage.main.stranger

import android.app.Activity
import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import standin.rebuiltAfterNewIntent
import standin.waitFor

/** Another user's page, opened as a comment's avatar opens it, and following that user. */
@RunWith(RobolectricTestRunner::class)
class StrangerTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Polls until one node with the text exists. runCatching turns the failed assertion into false
     * so waitFor can try again.
     */
    private fun shows(text: String) = waitFor { runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess }

    @Test
    fun aUsersPageShowsThemAndFollowingThemShowsFollowed() {
        // Signs in before the page opens, so the follow below is made as a signed-in user.
        standIn.signIn("13800000001")

        // A bare activity acts as the caller that StrangerActivity.open starts the page from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        StrangerActivity.open(host, 502)
        // open may not start the page at once, so peek is polled because it leaves the intent
        // queued. nextStartedActivity then takes it.
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        ActivityScenario.launch<StrangerActivity>(shadowOf(host).nextStartedActivity).use {
            shows("Night Owl")
            compose.onNodeWithText("关注").performClick()
            shows("已关注")
        }
        // The server keeps it: the page opened again shows the user followed.
        ActivityScenario.launch<StrangerActivity>(android.content.Intent(app, StrangerActivity::class.java).putExtra("sid", 502L)).use {
            shows("Night Owl")
            shows("已关注")
        }
    }

    @Test
    fun aPageReusedForAnotherUserKeepsThatUserWhenRecreated() {
        // Started for user 502 and given a new intent for 503. The rebuilt page must hold 503.
        val again = rebuiltAfterNewIntent(StrangerActivity::class.java, "sid", 502L, 503L)
        assertEquals(503L, again.viewModel.mStrangerId)
    }
}
