package com.torrerex.storyline.biz_mainpage.trending.view

import android.os.Looper
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.google.gson.Gson
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.R
import com.torrerex.storyline.biz_mainpage.trending.SingleCommentHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

/** The inline comment list under the player: a comment posted lists with the episode's others, a tapped comment takes the reply. */
@RunWith(RobolectricTestRunner::class)
class CommentLayoutTest {

    @get:Rule
    val standIn = StandInServer()

    /**
     * The account is static state: cleared so that later tests start signed out.
     */
    @After
    fun signOut() {
        AccountManager.mUserInfo = null
        AccountManager.mIsLogin = null
    }

    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun postsACommentThenRepliesToTheTappedOne() {
        // A user with only an id is enough to count as signed in here.
        AccountManager.mUserInfo = Gson().fromJson("{\"userId\":7001}", UserInfo::class.java)
        AccountManager.mIsLogin = true
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val layout = CommentLayout(activity)
        activity.setContentView(layout)
        val list = layout.binding.recyclerviewComment
        fun row(text: String) = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as SingleCommentHolder }
            .firstOrNull { it.commentData?.documents == text }

        layout.sendComment("Which pier was that?", "d1001", "d1001_e1")
        waitUntil { row("Which pier was that?") != null }
        assertTrue(row("The ferry scene got me.") != null)

        val ferry = row("The ferry scene got me.")!!
        // Tapping a comment's text puts the layout into reply mode for that comment.
        ferry.itemView.findViewById<TextView>(R.id.tv_comment_content)!!.performClick()
        assertTrue(layout.isReply)
        layout.replyComment("The north one.", "d1001", "d1001_e1")
        // The reply shows under the tapped holder itself.
        waitUntil { ferry.replyCommentList.any { it.documents == "The north one." } }
        // Clearing leaves reply mode and empties the input.
        layout.hideKeyboardAndClear(activity)
        assertFalse(layout.isReply)
        assertEquals("", layout.binding.editText.text.toString())
    }
}
