package com.torrerex.storyline.biz_mainpage.main.level

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.config.RemoteConfigManager
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import standin.waitFor

/** The user-level page, opened as the Mine top bar opens it, with the signed-in user's level from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserLevelTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Opens the page the way the app does, through UserLevelActivity.launch from a bare host
     * activity. It then replays the Intent that the host was asked to start.
     */
    private fun open(isUnlocked: Boolean?, level: Int? = null): ActivityScenario<UserLevelActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserLevelActivity.launch(host, isUnlocked, level)
        val intent: Intent = shadowOf(host).nextStartedActivity
        return ActivityScenario.launch<UserLevelActivity>(intent).also { waitFor { true } }
    }

    /**
     * assertExists throws while no node has exactly this text, and runCatching turns that into
     * false, so this polls until the text appears.
     */
    private fun shows(text: String) = waitFor { runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess }

    @Test
    fun theSignedInUsersLevelFromTheServerOpensItsPage() {
        // The rule starts signed out, so the user signs in before the page opens.
        standIn.signIn("13800000002")

        open(isUnlocked = true).use {
            // Night Owl is level 3 on the server: the silver page, reached.
            shows("仅有3%用户获得")
        }
    }

    @Test
    fun aLockedLevelShowsTheConfiguredGrowthValueElseItsOwnText() {
        // This runs before any config fetch, so the page's own growth value is shown.
        open(isUnlocked = false, level = 2).use { shows("成长值满1000可解锁") }
        // The server's config names each level's growth value, which then replaces the page's own.
        var fetched = false
        RemoteConfigManager.fetchRemoteConfig { fetched = true }
        // The callback firing alone does not prove that levelExpInfoList was filled, so both are
        // waited on.
        waitFor { fetched && RemoteConfigManager.levelExpInfoList != null }
        open(isUnlocked = false, level = 2).use { shows("成长值满800可解锁") }
    }
}
