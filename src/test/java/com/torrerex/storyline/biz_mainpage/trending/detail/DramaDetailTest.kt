package com.torrerex.storyline.biz_mainpage.trending.detail

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torrerex.storyline.base_data.main.entity.EventCommentAdd
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.base_data.video.entity.SourceUser
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.shows
import standin.StandInServer
import standin.waitFor
import com.torrerex.storyline.biz_account.presentation.screen.LoginByPhoneActivity
import org.junit.Assert.assertNull
import android.graphics.Bitmap
import android.view.View
import androidx.core.view.drawToBitmap
import androidx.recyclerview.widget.RecyclerView
import app.selritro.ReportDialogHelper
import org.junit.Assert.assertFalse
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The drama's detail page through its activity, with the stand-in's drama d1001 (a tall screen holds the whole page). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class DramaDetailTest {

    /**
     * Signed out, which the support test relies on to open the login.
     */
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    /**
     * Empty rule: the activity comes from ActivityScenario, and the rule only finds its compose
     * content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** The extras DramaDetailActivity.start puts in for a drama (its callers on the play screen are not built yet). */
    private fun launch(): ActivityScenario<DramaDetailActivity> {
        val app = ApplicationProvider.getApplicationContext<Application>()
        return ActivityScenario.launch(Intent(app, DramaDetailActivity::class.java).putExtra("oneId", "d1001")
            .putExtra("selriTroOpen", false).putExtra("defaultRating", -2))
    }

    @Test
    fun detailShowsTheDramaItsActorsAppraisalAndRelatedDramasAndPlays() {
        launch().use {
            compose.waitUntil(20_000) {
                compose.shows("Harbor Lights") && compose.shows("Lin Qiao") && compose.shows("Gentle and well paced.") && compose.shows("The Last Courier") && compose.shows("剧评家评分")
            }
            // The click's start is posted, so the main looper is idled before the started activity
            // is read.
            compose.onNodeWithText("立即播放").performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val app = ApplicationProvider.getApplicationContext<Application>()
            val next = shadowOf(app).nextStartedActivity
            assertEquals(PlayDetailActivity::class.java.name, next.component?.className)
            // The same extra that the play screen reads when the home tab opens a drama.
            assertEquals("d1001", next.getStringExtra("media_one_id"))
        }
    }

    @Test
    fun theAppraisalCardOnScreenIsMarkedExposedOnce() {
        launch().use { scenario ->
            compose.waitUntil(20_000) { compose.shows("Gentle and well paced.") }
            var exposed = emptyList<String>()
            compose.waitUntil(10_000) {
                // Copied on the activity's thread at each poll.
                scenario.onActivity { exposed = it.viewModel.exposedPosition.toList() }
                exposed.isNotEmpty()
            }
            // Idled once more after the first exposure, so that a repeated mark would show in the
            // size.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, exposed.size)
            assertTrue(exposed.single().startsWith("appraisal_"))
        }
    }

    @Test
    fun aNewCommentGoesUnderThePinnedOneAndThePreviewKeepsThree() {
        launch().use { scenario ->
            compose.waitUntil(20_000) { compose.shows("Gentle and well paced.") }
            scenario.onActivity { activity ->
                val vm = activity.viewModel
                val pinned = CommentEntity.create("d1001", "p", 1, "Admin", "", "pinned", identifyType = 1)
                // Pinned by hand at the head, as the server would put it.
                vm.stateTopCommentsList.add(0, CommentDisplayItem.Comment(pinned))
                val before = vm.stateCommentsCount
                // Three posts, n0 to n2: the preview keeps the pinned one, then the newest first,
                // at three in all, so n0 drops out.
                repeat(3) { EventBus.getDefault().post(EventCommentAdd("d1001", CommentEntity.create("d1001", "n$it", 2, "U", "", "new $it"))) }
                // Another drama's comment changes neither the list nor the count.
                EventBus.getDefault().post(EventCommentAdd("d1002", CommentEntity.create("d1002", "x", 2, "U", "", "other drama")))
                val ids = vm.stateTopCommentsList.map { (it as CommentDisplayItem.Comment).comment.reviewId }
                assertEquals(listOf("p", "n2", "n1"), ids)
                // The count grows by all three, though the preview shows only two of them.
                assertEquals(before + 3, vm.stateCommentsCount)
                // Any comments beyond the preview bring the button.
                assertTrue(vm.showMoreCommentBtn)
            }
        }
    }

    @Test
    fun aBlockedReviewDropsItsThreadAndABlockedReplyOnlyItself() {
        launch().use { scenario ->
            scenario.onActivity { activity ->
                fun reply(id: String) = CommentReplyEntity.create("d1001", id, 2, "U", "", "a", null, SourceUser(1, "A", null), "re")
                val kept = CommentEntity.create("d1001", "a", 1, "A", "", "kept").copy(reply = mutableListOf(reply("r1"), reply("r2")))
                val blocked = CommentEntity.create("d1001", "b", 1, "B", "", "blocked").copy(reply = mutableListOf(reply("r3")))
                // The blocked set holds one review id and one reply id.
                val out = activity.viewModel.filterBlockedCommentThreads(listOf(kept, blocked), setOf("b", "r2"))
                // A blocked review goes with all its replies.
                assertEquals(listOf("a"), out.map { it.reviewId })
                // A blocked reply goes alone; its review and r1 stay.
                assertEquals(listOf("r1"), out[0].reply!!.map { it.reviewId })
            }
        }
    }

    @Test
    fun signedOutSupportingACommentOpensTheLoginAndSendsNothing() {
        launch().use { scenario ->
            compose.waitUntil(20_000) { compose.shows("Gentle and well paced.") }
            var result: Boolean? = null
            lateinit var activity: DramaDetailActivity
            // The callback is never called here, so result stays null.
            scenario.onActivity { activity = it; it.viewModel.supportComment(it, "a1", true) { ok -> result = ok } }
            // The login start may be posted later than the call.
            waitFor { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals(LoginByPhoneActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
            assertNull(result)
        }
    }

    /**
     * Native graphics so that drawToBitmap paints the sheet's real pixels into the PNG below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aReviewReportedFromItsSheetIsSentAndLeavesThePreview() {
        launch().use { scenario ->
            compose.waitUntil(20_000) { compose.shows("Gentle and well paced.") }
            lateinit var activity: DramaDetailActivity
            fun previewIds() = activity.viewModel.stateTopCommentsList.map { (it as CommentDisplayItem.Comment).comment.reviewId }
            scenario.onActivity { activity = it }
            // The first review in the preview is the one reported.
            val reviewId = previewIds().first()
            scenario.onActivity { ReportDialogHelper.showReportDialog(it, "d1001", reviewId) }
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            val submit = dialog.findViewById<View>(res.R.id.layout_submit)!!
            // Without a reason the submit does nothing.
            submit.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(dialog.isShowing)
            assertTrue(reviewId in previewIds())
            val reasons = dialog.findViewById<RecyclerView>(res.R.id.recycler_view_reason)!!
            // Choosing a reason is what lets the submit go through.
            reasons.findViewHolderForAdapterPosition(8)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            File("target/start").mkdirs()
            // Written for viewing only; nothing asserts on the image.
            File("target/start/report_review_sheet.png").outputStream().use { dialog.window!!.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            submit.performClick()
            // The sheet closes only once the stand-in has answered the report.
            waitFor { !dialog.isShowing }
            assertFalse(reviewId in previewIds())
        }
    }
}
