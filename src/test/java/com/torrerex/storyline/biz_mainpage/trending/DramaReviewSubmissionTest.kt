package com.torrerex.storyline.biz_mainpage.trending

import standin.findText
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.collect.CollectAndHistoryManager
import app.review.SelriTroApi
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.SelriTroRequestData
import com.torrerex.storyline.biz_mainpage.trending.detail.DramaDetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.StandInServer
import standin.shows
import standin.waitFor

/** A review of a drama, written on the critics' review page or from the drama's detail page, and sent to the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DramaReviewSubmissionTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun reviewsOf(oneId: String) = runBlocking {
        // Reads the stored reviews back from the server, not from the page.
        RetrofitClient.retrofit.create(SelriTroApi::class.java).getComments(SelriTroRequestData(oneId, 502, 20))
    }.data!!.allComments!!

    /** Opens the page for d1002 as the drama sheet's write button does; returns whether it closed itself after publishing. */
    private fun publish(score: String, text: String, beforeText: () -> Unit = {}): Boolean {
        val intent = Intent(app, DramaReviewSubmissionActivity::class.java).putExtra("one_id", "d1002")
        // use closes the scenario even when an assertion inside fails.
        ActivityScenario.launch<DramaReviewSubmissionActivity>(intent).use { page ->
            waitFor { runCatching { compose.onNodeWithText("发表剧评").assertExists() }.isSuccess }
            // The score field must come first and the text field second.
            val fields = compose.onAllNodes(hasSetTextAction())
            fields[0].performTextInput(score)
            // Runs after the score and before the text, the one state with a score but no text.
            beforeText()
            fields[1].performTextInput(text)
            compose.onNodeWithText("发布").performClick()
            compose.onAllNodesWithText("确定发布").onLast().performClick()
            var closed = false
            // A timeout inside waitFor is swallowed, so the result reads false and the caller's
            // assertion reports it.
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
        assertTrue("Tight plotting, one parcel too many." in reviewsOf("d1002").map { it.documents })
    }

    /** Watches Paper Crown as the home tab opens it until [episode] plays, leaves through the card's drama details and taps 写剧评 on that page. */
    private fun watchUntilThenWriteAReview(episode: Int): ActivityController<DramaDetailActivity> {
        PlayDetailActivity.startActivity(app, Bundle().apply { putString("media_one_id", "d1003") })
        val play = Robolectric.buildActivity(PlayDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Some of it seen: an episode left at its start is not recorded
        waitFor { play.get().playingEpisode?.playOrder == episode && play.get().playingPlayer?.run { isPlaying && currentPosition > 0 } == true }
        // The detail page's start is left in the application's queue and picked up below.
        play.get().playerController!!.currentHolder!!.controllerView.binding.videoDetailView.performClick()
        // Leaving the screen comes before the history wait, which needs the record to name this
        // episode.
        play.pause().stop()
        waitFor { runBlocking { CollectAndHistoryManager.queryPlayHistory("d1003") }?.number == episode }
        // Destroyed only once the record is stored.
        play.destroy()
        val detail = Robolectric.buildActivity(DramaDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitFor { compose.shows("Paper Crown") }
        // The page reads the record once the drama is in
        Thread.sleep(300)
        // Runs the main-looper work posted during the sleep before the tap.
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText("写剧评").onFirst().performClick()
        return detail
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    fun theDetailPagesReviewOpensFromTheFourthEpisodeOnAndReachesTheServerAndThePage() {
        standIn.signIn("13800000001")
        // Left at the third episode: more watching is asked for
        val early = watchUntilThenWriteAReview(3)
        waitFor { early.get().window.decorView.findText("观看3集即可评论") != null }
        early.pause().stop().destroy()
        // Reopened, it plays on to the fourth: the input opens and sends a recommending review
        val detail = watchUntilThenWriteAReview(4).get()
        waitFor { compose.shows("发送") }
        compose.onAllNodesWithText("推荐").onLast().performClick()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Four episodes in and hooked.")
        compose.onAllNodesWithText("发送").onLast().performClick()
        // Tapping 推荐 must reach the server as vote 1.
        waitFor { reviewsOf("d1003").any { it.documents == "Four episodes in and hooked." && it.vote == 1 } }
        // The cast assumes every item in the top list is a Comment.
        waitFor { detail.viewModel.stateTopCommentsList.any { (it as CommentDisplayItem.Comment).comment.documents == "Four episodes in and hooked." } }
    }
}
