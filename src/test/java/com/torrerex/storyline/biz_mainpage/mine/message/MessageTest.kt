/*
 * Runs the message page end to end under Robolectric against the server behind the standIn rule.
 * Before each test, a freshly numbered account signs in. User 501 then replies to, likes and
 * follows that account through plain HTTP posts, so the messages exist on the server before any
 * screen opens. openMessages reaches the page the way a user does: from MineFragment in a bare
 * host, through the click on the message button, to launching the captured intent. The tests then
 * read the screen through the empty compose rule and read server state through unread(), which
 * asks the message count API for the signed-in user.
 */
package com.torrerex.storyline.biz_mainpage.mine.message

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.analytics.MineFragment
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import com.google.gson.Gson
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.MessageRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.NotificationViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import kotlinx.coroutines.runBlocking
import message.api.MessageApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.shows
import standin.StandInServer
import standin.waitFor

/** The message page from the Mine tab's entry: another user's reply, like and follow, and the welcome notice. */
@RunWith(RobolectricTestRunner::class)
class MessageTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    /**
     * An empty compose rule has no activity of its own; it queries whatever compose content is on
     * screen, first MineFragment's and then the launched message page's.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** A request of another client, which names its user in the body as an unsigned client does. */
    private fun post(path: String, vararg body: Pair<String, Any?>): Map<*, *> = OkHttpClient().newCall(
        Request.Builder().url("https://api.service.example/$path")
            .post(Gson().toJson(mapOf(*body)).toRequestBody("application/json".toMediaType())).build()
    ).execute().use { Gson().fromJson(it.body!!.string(), Map::class.java) }

    /**
     * The tests index the result by "total" and by per-type keys, and they treat a type key
     * reading null as that type having nothing unread.
     */
    private fun unread() = runBlocking {
        // The request names the signed-in user's id; the !! makes a response without data fail the
        // test at this call.
        RetrofitClient.retrofit.create(MessageApi::class.java).messagesCountV2(MessageRequestData(AccountManager.getUserInfo()?.userId)).data!!
    }

    @Before
    fun logInAndGetMessages() {
        // serial lives in the companion and advances on every sign-in, so the first call signs in
        // "13730000000", the next "13730000001", and so on.
        standIn.signIn("137" + (30_000_000 + serial++))
        // The !! fails setup at once if signing in left no user info behind.
        val me = runBlocking { AccountManager.getUserInfo() }!!.userId
        // Reader One (501) replies to my comment on episode 2, likes it and follows me.
        val mine = post("drama/comment/add", "userId" to me, "oneId" to "d1001", "episodeId" to "d1001_e2", "content" to "My first comment")["data"]
        // Passing reviewId as the id that the first add returned under "data" makes this a reply
        // to my comment and not a new top-level comment.
        post("drama/comment/add", "userId" to 501, "oneId" to "d1001", "episodeId" to "d1001_e2", "content" to "Agreed!", "reviewId" to mine)
        // These three posts give the reply, like and follow tabs one unread message each; the
        // welcome notice is the fourth.
        post("drama/comment/support", "userId" to 501, "reviewId" to mine)
        post("drama/user/follow", "userId" to 501, "targetUserId" to me)
    }

    /** The Mine tab (main tab 3), its message button showing the unread dot, and the page it opens. */
    private fun openMessages(): ActivityScenario<MessageActivity> {
        // setup() drives the bare host through create, start and resume, so the fragment added
        // next is shown at once.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val host = controller.get()
        // The tab index is written to the host's ViewModelStore before the fragment exists, so it
        // is already set when MineFragment is created.
        ViewModelProvider(host)[MainViewModel::class.java].currentMainTab = 3
        // commitNow attaches the fragment synchronously, so its compose content is there before
        // the wait below starts.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment()).commitNow()
        // Waits up to 20 s for at least one node with this content description, which appears only
        // once the unread count has loaded.
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("未读消息红点").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Message").performClick()
        // Robolectric records the started activity without launching it, so this polls for the
        // record and then takes it off the queue.
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        val intent = shadowOf(host).nextStartedActivity
        // The host is torn down so that later queries of the compose rule meet only the message
        // page.
        controller.pause().stop().destroy()
        // The caller owns the scenario and must close it, which each test does with use.
        return ActivityScenario.launch(intent)
    }

    @Test
    fun eachTabShowsItsMessagesFromTheMineTabsEntry() {
        openMessages().use { scenario ->
            compose.waitUntil(20_000) { compose.shows("Agreed!") && compose.shows("回复了你的评论") }
            // The reply opens the play screen at its episode.
            compose.onAllNodesWithText("Agreed!").onFirst().performClick()
            // Episode d1001_e2 should arrive as playOrder 2; the default 0 means a missing extra
            // also fails.
            scenario.onActivity { assertEquals(2, shadowOf(it).nextStartedActivity.getIntExtra("playOrder", 0)) }
            // Each tab is picked by its label, and each wait looks for the row text that only that
            // tab's message shows.
            compose.onNodeWithText("点赞").performClick()
            compose.waitUntil(20_000) { compose.shows("赞了你的评论") }
            compose.onNodeWithText("关注").performClick()
            compose.waitUntil(20_000) { compose.shows("关注了你") && compose.shows("回关") }
            compose.onNodeWithText("通知").performClick()
            compose.waitUntil(20_000) { compose.shows("Welcome aboard") }
        }
    }

    /**
     * User 502 posts after my comment in the same episode, so this comment would head the panel
     * unless the reply's comment is targeted.
     */
    @Test
    fun aReplyOpensItsEpisodesCommentPanelAtTheRepliedComment() {
        // A newer comment, which heads the episode's panel when no message names a comment
        post("drama/comment/add", "userId" to 502, "oneId" to "d1001", "episodeId" to "d1001_e2", "content" to "Later comment")
        // Captured inside onActivity and used after the message page is closed.
        lateinit var play: Intent
        openMessages().use { scenario ->
            compose.waitUntil(20_000) { compose.shows("Agreed!") }
            compose.onAllNodesWithText("Agreed!").onFirst().performClick()
            scenario.onActivity { play = shadowOf(it).nextStartedActivity }
        }
        ActivityScenario.launch<PlayDetailActivity>(play).use {
            // The panel opens by itself on the replied comment's thread, the one page it asks for
            compose.waitUntil(20_000) { compose.shows("My first comment") && compose.shows("Agreed!") }
            // The newer comment being absent shows that the panel asked only for the replied
            // comment's thread.
            assertFalse(compose.shows("Later comment"))
        }
    }

    @Test
    fun seenMessagesAreReadTheTabsDotsGoAndAFollowBackReachesTheServer() {
        // Four unread before opening: the reply, the like, the follow and the welcome notice.
        assertEquals(4, unread()["total"])
        openMessages().use { scenario ->
            // Every tab has an unread message; the reply on show is read once fully visible.
            compose.waitUntil(20_000) { compose.shows("Agreed!") }
            waitFor { unread()["type1"] == null }
            // The size is compared exactly, so one dot too many or too few keeps waiting until the
            // timeout fails the test.
            compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("未读消息红点").fetchSemanticsNodes().size == 4 }
            compose.onNodeWithText("通知").performClick()
            waitFor { unread()["type3"] == null }
            // With the reply and notice types read, 4 drops to 2: the like and the follow remain
            // unread.
            assertEquals(2, unread()["total"])

            compose.onNodeWithText("关注").performClick()
            compose.waitUntil(20_000) { compose.shows("回关") }
            compose.onNodeWithText("回关").performClick()
            compose.waitUntil(20_000) { compose.shows("已关注") }
            lateinit var follows: MessageActivity
            scenario.onActivity { follows = it }
            // Reloading from the server makes the status below come from the server and not from
            // the button's local state.
            follows.followModel.loadData()
            waitFor { !follows.followModel.isLoading.value }
            // Both now follow each other.
            assertEquals(4, follows.followModel.items.single().followStatus)
        }
    }

    @Test
    fun aNoticeKeepsItsOwnFoldWhenARefreshMovesIt() {
        openMessages().use { scenario ->
            compose.onNodeWithText("通知").performClick()
            compose.waitUntil(20_000) { compose.shows("Welcome aboard") }
            lateinit var notices: NotificationViewModel
            scenario.onActivity { notices = it.notificationModel }
            // single() also asserts that the welcome notice is the only notice at this point.
            val welcome = notices.items.single()
            // A new id and eight repeated lines give a separate notice long enough to be folded.
            val long = welcome.copy(id = "long", sourceContent = "A long notice\n".repeat(8))
            // A refresh brings a long notice, folded; the next one puts the short welcome above it.
            scenario.onActivity { notices.items.clear(); notices.items.add(long) }
            compose.waitUntil(20_000) { compose.shows("展开详情") && !compose.shows("Welcome aboard") }
            // The welcome notice now takes index 0 and the long notice moves to index 1.
            scenario.onActivity { notices.items.clear(); notices.items.addAll(listOf(welcome, long)) }
            compose.waitUntil(20_000) { compose.shows("Welcome aboard") }
            // Exactly one fold label: the long notice keeps its fold after moving, and the welcome
            // notice does not inherit a fold from the position.
            assertEquals(1, compose.onAllNodesWithText("展开详情").fetchSemanticsNodes().size)
        }
    }

    companion object {
        private var serial = 0
    }
}
