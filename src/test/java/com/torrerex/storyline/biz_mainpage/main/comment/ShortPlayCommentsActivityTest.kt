package com.torrerex.storyline.biz_mainpage.main.comment

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

/** The drama's comment page, opened as the splash link Main?landingpage=selritro opens it, shows the drama's reviews sheet. */
@RunWith(RobolectricTestRunner::class)
class ShortPlayCommentsActivityTest {

    @get:Rule
    val standIn = StandInServer()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun linkOpensThePageWithTheDramasReviews() {
        val splash = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShortPlayCommentsActivity.start(splash, "d1001", 0xFF203040.toInt(), 0xFFFFCC00.toInt(), false)
        ActivityScenario.launch<ShortPlayCommentsActivity>(shadowOf(splash).nextStartedActivity).use {
            val deadline = System.currentTimeMillis() + 20_000
            while (runCatching { compose.onNodeWithText("剧评 1").assertExists() }.isFailure) {
                check(System.currentTimeMillis() < deadline) { "no reviews sheet" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            compose.onNodeWithText("Harbor Lights").assertExists()
            // The one critic's review stands in the appraisals and, as a review, in the sheet below.
            compose.onAllNodesWithText("Gentle and well paced.").assertCountEquals(2)
        }
    }
}
