package app.comment

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.video.entity.DislikeCommentRequestData
import com.torrerex.storyline.base_data.video.entity.SupportCommentRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.webview.WebActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowSystemClock
import standin.StandInServer
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The play screen's comment input (CommentInputManager's sheet) and the panel's requests against the server stand-in. */
@RunWith(AndroidJUnit4::class)
class CommentInputTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val repo = CommentRepository()

    @get:Rule(order = 0)
    val standIn = StandInServer()

    // Runs before the rule below starts the activity: a signed-in viewer (501).
    @get:Rule(order = 1)
    val init = object : ExternalResource() {
        override fun before() {
            // The userId 501 matches the user sent in the like and dislike requests below.
            AccountManager.mUserInfo = Gson().fromJson("{\"userId\":501}", UserInfo::class.java)
            AccountManager.mIsLogin = true
        }

        override fun after() {
            AccountManager.mUserInfo = null
            AccountManager.mIsLogin = null
            CommentInputManager.setInputShown(false)
            // The sheet's drafts live in its own store, which outlives a test.
            CommentInputManager.mmkv.clearAll()
        }
    }

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<WebActivity>()

    companion object {
        // JUnit creates a new test instance per test, so the count lives in the companion to keep
        // growing across tests.
        private var openings = 0L
    }

    private val sent = mutableListOf<String>()
    private val input = mutableStateOf("")

    // The send button's one-second guard keeps its last time across tests, while Robolectric's clock
    // starts over in each: every opening moves the clock a minute past the one before.
    private fun openInput(reviewId: String? = null) = compose.runOnUiThread {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(++openings))
        CommentInputManager.showInputDialogWithDefaults(
            compose.activity, "d1001", "d1001_e1", reviewId = reviewId, inputText = input
        ) { commentId, _, _, _ -> sent += commentId }
    }

    private fun type(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.waitForIdle()
    }

    private fun send() {
        compose.onNodeWithText("发送").performClick()
        // The request answers on OkHttp's thread; the main looper is idled until the sheet reports success.
        val end = System.currentTimeMillis() + 15_000
        // Waits up to 15 s. One send must report exactly one comment id.
        while (sent.isEmpty() && System.currentTimeMillis() < end) {
            compose.waitForIdle()
            Thread.sleep(50)
        }
        assertEquals(1, sent.size)
    }

    /**
     * Takes the first emission only. A null list fails the test.
     */
    private fun list() = runBlocking { repo.getCommentList("d1001", "d1001_e1", null, 20).first() }.allComments!!

    @Test
    fun aCommentSentFromTheInputIsListedAfterAReload() {
        openInput()
        type("好剧")
        send()
        assertEquals(listOf("好剧", "The ferry scene got me."), list().map { it.documents })
    }

    @Test
    fun aQuickEmojiTappedInTheSheetGoesIntoTheInput() {
        openInput()
        type("好")
        compose.onAllNodesWithText("😂").onFirst().performClick()
        compose.waitForIdle()
        assertEquals("好😂", input.value)
    }

    @Test
    fun aReplyIsThreadedUnderItsComment() {
        val seeded = list().single()
        openInput(reviewId = seeded.reviewId)
        type("同感")
        send()
        val comment = list().single()
        assertEquals(1, comment.count)
        assertEquals(listOf("同感"), comment.reply!!.map { it.documents })
        val replies = runBlocking { repo.getReplyList("d1001", "d1001_e1", seeded.reviewId, 1, 10).first() }
        // The id the sheet reported is the reply's reviewId on the server.
        assertEquals(listOf(sent.single()), replies.replies!!.map { it.reviewId })
    }

    @Test
    fun anEmptyCommentIsNotSentAndTextStopsAt300Characters() {
        openInput()
        compose.onNodeWithText("发送").performClick()
        compose.waitForIdle()
        Thread.sleep(500)
        compose.waitForIdle()
        // The sheet itself refuses it: no add request reaches the stand-in.
        val paths = generateSequence { standIn.server.server.takeRequest(0, TimeUnit.SECONDS) }.map { it.path.orEmpty() }.toList()
        assertTrue(paths.none { "comment/add" in it })
        // 301 characters, one past the limit.
        type("字".repeat(301))
        assertEquals(300, input.value.length)
    }

    @Test
    fun likesAndDislikesToggleWithTheirCounts() = runBlocking {
        val id = list().single().reviewId
        repo.supportComment(SupportCommentRequestData("d1001_e1", id, 501, true, 501)).first()
        // The plain count and its state holder must agree.
        list().single().let { assertTrue(it.support); assertEquals(1, it.supportNum); assertEquals(1, it.supportNumState.intValue) }
        repo.supportComment(SupportCommentRequestData("d1001_e1", id, 501, false, 501)).first()
        assertEquals(0, list().single().supportNum)
        repo.dislikeComment(DislikeCommentRequestData("d1001_e1", id, 501, true, 501)).first()
        assertTrue(list().single().dislikeState.value)
        repo.dislikeComment(DislikeCommentRequestData("d1001_e1", id, 501, false, 501)).first()
        assertEquals(false, list().single().disliked)
    }
}
