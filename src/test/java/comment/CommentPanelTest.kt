package comment

import android.app.Dialog
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.comment.CommentInputManager
import app.comment.CommentRepository
import com.google.gson.Gson
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.webview.WebActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import standin.shows
import standin.StandInServer
import standin.waitFor
import java.time.Duration

/** The play screen's comment panel as the landscape page opens it (CommentDialogHelper), on the stand-in's comments. */
@RunWith(AndroidJUnit4::class)
class CommentPanelTest {
    /**
     * WebActivity only hosts the panel, because the dialog needs a running activity.
     */
    private val compose = createAndroidComposeRule<WebActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StandInServer()).around(object : ExternalResource() {
        override fun after() {
            AccountManager.mUserInfo = null
            AccountManager.mIsLogin = null
            CommentInputManager.setInputShown(false)
            // The input manager keeps values in MMKV, which would otherwise carry into the next
            // test.
            CommentInputManager.mmkv.clearAll()
        }
    }).around(compose)

    companion object {
        private var sends = 0L
    }

    private fun viewer(userId: Long) {
        // Only userId is set, and the other UserInfo fields keep Gson's defaults.
        AccountManager.mUserInfo = Gson().fromJson("{\"userId\":$userId}", UserInfo::class.java)
        AccountManager.mIsLogin = true
    }

    /**
     * Polls for up to 20 s, letting Compose settle each round. It throws "timed out" rather than
     * returning.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            compose.waitForIdle()
            Thread.sleep(50)
        }
    }

    private fun openPanel(first: String = "The ferry scene got me."): Dialog {
        lateinit var dialog: Dialog
        // The dialog is created and shown on the UI thread.
        compose.runOnUiThread {
            dialog = CommentDialogHelper.getInstance(compose.activity).createCommentDialog(
                compose.activity, "d1001", "d1001_e1", 1, emptyMap(), 1, null, {}, { false }, {}, {}
            )
            dialog.show()
        }
        waitUntil { compose.shows(first) }
        return dialog
    }

    // The send button's one-second guard keeps its last time across tests, while Robolectric's clock
    // starts over in each: every send moves the clock a minute past the one before.
    private fun write(text: String) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(++sends))
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithText("发送").performClick()
        // A send closes the input dialog, so waiting for that means the request has gone out.
        waitUntil { !CommentInputManager.isDialogShowing() }
    }

    /**
     * Reads the first 20 comments straight from the repository, so the assertions check the
     * server's state rather than the panel's.
     */
    private fun stored() = runBlocking { CommentRepository().getCommentList("d1001", "d1001_e1", null, 20).first() }.allComments!!

    @Test
    fun aCommentPostedInThePanelIsListedAfterAReload() {
        viewer(501)
        val panel = openPanel()
        compose.onNodeWithText("说点什么...").performClick()
        write("好剧")
        waitUntil { compose.shows("好剧") }
        compose.runOnUiThread { panel.dismiss() }
        openPanel()
        waitUntil { compose.shows("好剧") }
        // The list is newest first, so the new comment comes before the seeded one.
        assertEquals(listOf("好剧", "The ferry scene got me."), stored().map { it.documents })
    }

    @Test
    fun aReplyIsThreadedUnderItsCommentAndALikeMakesItHot() {
        viewer(502)
        val panel = openPanel()
        compose.onNodeWithText("The ferry scene got me.").performClick()
        write("同感")
        waitUntil { compose.shows("同感") }
        // The reply is stored under the only top-level comment, not as a new one.
        assertEquals(listOf("同感"), stored().single().reply!!.map { it.documents })
        compose.onAllNodesWithContentDescription("赞").onFirst().performClick()
        // "1" is the like count shown on the comment.
        waitUntil { compose.shows("1") && stored().single().supportNum == 1 }
        // A liked comment comes back among the hot ones, marked so.
        compose.runOnUiThread { panel.dismiss() }
        openPanel()
        waitUntil { compose.shows("热评") }
    }

    @Test
    fun anotherViewersCommentIsReportedAndStaysHidden() {
        // A viewer of its own: the reported ids are kept per viewer for the process.
        viewer(503)
        val panel = openPanel()
        compose.onNodeWithText("The ferry scene got me.").performTouchInput { longClick() }
        compose.onNodeWithText("举报").performClick()
        compose.onNodeWithText("垃圾广告").performClick()
        compose.onNodeWithText("提交").performClick()
        waitUntil { !compose.shows("The ferry scene got me.") }
        compose.runOnUiThread { panel.dismiss() }
        // The panel is reopened by hand because openPanel would wait for the reported comment,
        // which must stay hidden.
        compose.runOnUiThread {
            CommentDialogHelper.getInstance(compose.activity).createCommentDialog(
                compose.activity, "d1001", "d1001_e1", 1, emptyMap(), 1, null, {}, { false }, {}, {}
            ).show()
        }
        waitUntil { compose.shows("评论") }
        // The wait gives the list time to load, so the missing comment shows a hidden one, not an
        // empty list.
        Thread.sleep(1_000)
        compose.waitForIdle()
        check(!compose.shows("The ferry scene got me."))
    }

    @Test
    fun onesOwnCommentIsDeleted() {
        viewer(501)
        openPanel()
        compose.onNodeWithText("The ferry scene got me.").performTouchInput { longClick() }
        compose.onNodeWithText("删除").performClick()
        // A second 删除 has to be clicked before the comment is deleted.
        compose.onAllNodesWithText("删除").onFirst().performClick()
        waitUntil { !compose.shows("The ferry scene got me.") && stored().isEmpty() }
    }

    @Test
    fun theMoodCardStandsAmongSixCommentsAndAPickKeepsItAway() {
        viewer(501)
        val repo = CommentRepository()
        (1..5).forEach { runBlocking { repo.sendComment("d1001", "d1001_e1", null, "c$it", "", "", emptyList(), emptyList()).first() } }
        val panel = openPanel("c5")
        val card = "你觉得本集评论区怎么样？"
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(card))
        compose.onNodeWithText("满意").performClick()
        // Advances the main looper 1.5 s of fake time so anything the pick posts with a delay
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
        waitUntil { compose.shows("感谢你的反馈") }
        compose.runOnUiThread { panel.dismiss() }
        openPanel("c5")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("c1"))
        // After scrolling down to c1, the card would be in view if it still stood among the
        // comments.
        check(!compose.shows(card))
    }

    @Test
    fun scrollingToTheEndLoadsTheOlderPage() {
        viewer(501)
        val repo = CommentRepository()
        // Eleven comments: the panel asks for ten, so the seeded, oldest one is on the second page.
        (1..10).forEach { runBlocking { repo.sendComment("d1001", "d1001_e1", null, "c$it", "", "", emptyList(), emptyList()).first() } }
        // c10 is the newest, so it is shown first, and the seeded comment is on the second page.
        openPanel("c10")
        check(!compose.shows("The ferry scene got me."))
        val list = compose.onNode(hasScrollAction())
        list.performScrollToNode(hasText("c1"))
        // Retried because the older page only arrives after the scroll reaches the end of the
        // list.
        waitUntil { runCatching { list.performScrollToNode(hasText("The ferry scene got me.")) }.isSuccess }
    }

    private fun send(text: String, to: String? = null) =
        runBlocking { CommentRepository().sendComment("d1001", "d1001_e1", to, text, "", "", emptyList(), emptyList()).first() }.commentId

    @Test
    fun aReplyNamedByAMessageOpensItsThreadFirstWithTheReplyLinked() {
        viewer(502)
        // The reply goes under the seeded comment, then a newer top-level comment follows, so the
        // thread is not first by date.
        val reply = send("re", stored().single().reviewId)
        send("newer")
        val vm = CommentViewModel(oneId = "d1001", episodeId = "d1001_e1", reviewId = reply)
        vm.requestCommentList()
        waitFor { vm.mHighlightCommentStatus == 2 }
        // The highlighted item is the top-level comment that the named reply belongs to.
        assertEquals("The ferry scene got me.", (vm.stateDisplayComments[vm.mHighlightCommentIndex] as CommentDisplayItem.Comment).comment.documents)
    }

    @Test
    fun expandingALongThreadLoadsEachOfItsReplies() {
        viewer(502)
        val parent = stored().single().reviewId
        (1..12).forEach { send("r$it", parent) }
        val vm = CommentViewModel(oneId = "d1001", episodeId = "d1001_e1")
        vm.requestCommentList()
        waitFor { vm.stateDisplayComments.size > 1 }
        // Index 0 is the seeded comment and index 1 the first reply shown beneath it.
        val first = vm.stateDisplayComments[1] as CommentDisplayItem.Reply
        vm.expandComment(first.comment, first.reply)
        val replies = { vm.stateDisplayComments.filterIsInstance<CommentDisplayItem.Reply>().map { it.reply.documents } }
        waitFor { replies().size >= 12 }
        // Expanding must load every reply, in the order they were sent.
        assertEquals((1..12).map { "r$it" }, replies())
    }
}
