package com.torrerex.storyline.biz_mainpage.trending

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.review.SelriTroApi
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.video.entity.SelriTroRequestData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.waitFor

/** A critic's review of a drama, written on the review page and sent to the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DramaReviewSubmissionTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun reviewsOfD1002() = runBlocking {
        RetrofitClient.retrofit.create(SelriTroApi::class.java).getComments(SelriTroRequestData("d1002", 502, 20))
    }.data!!.allComments!!.map { it.documents }

    /** Opens the page for d1002 as the drama sheet's write button does; returns whether it closed itself after publishing. */
    private fun publish(score: String, text: String, beforeText: () -> Unit = {}): Boolean {
        val intent = Intent(app, DramaReviewSubmissionActivity::class.java).putExtra("one_id", "d1002")
        ActivityScenario.launch<DramaReviewSubmissionActivity>(intent).use { page ->
            waitFor { runCatching { compose.onNodeWithText("发表剧评").assertExists() }.isSuccess }
            val fields = compose.onAllNodes(hasSetTextAction())
            fields[0].performTextInput(score)
            beforeText()
            fields[1].performTextInput(text)
            compose.onNodeWithText("发布").performClick()
            compose.onAllNodesWithText("确定发布").onLast().performClick()
            var closed = false
            runCatching { waitFor { page.onActivity { closed = it.isFinishing }; closed } }
            return closed
        }
    }

    @Test
    fun aCriticSendsAScoredReviewAndAnEmptyOneCannotBePublished() {
        // Night Owl is a critic (identity type 2) on the stand-in.
        standIn.signIn("13800000002")
        val closed = publish("86", "Tight plotting, one parcel too many.") {
            // A score without text: publishing is refused, no confirmation comes up.
            compose.onNodeWithText("发布").performClick()
            assertEquals(0, compose.onAllNodesWithText("确定发布").fetchSemanticsNodes().size)
        }
        assertTrue(closed)
        assertTrue("Tight plotting, one parcel too many." in reviewsOfD1002())
    }
}
