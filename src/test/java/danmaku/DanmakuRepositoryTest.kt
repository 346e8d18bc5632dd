package danmaku

import com.google.gson.Gson
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** The bullet comments' requests against the server stand-in: the episode's window, sending, and the login gate of likes. */
@RunWith(RobolectricTestRunner::class)
class DanmakuRepositoryTest {
    /**
     * Starts signed out, so the like test begins with no user.
     */
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    private val repo = DanmakuRepository()

    @After
    fun tearDown() {
        // AccountManager is process-wide; the like test's user must not carry into the next test.
        AccountManager.mUserInfo = null
    }

    @Test
    fun aSentBulletComesBackInItsEpisodeWindowOnly() = runBlocking {
        val id = repo.addDanmaku("d1001_e1", 0L, "好看😀", 42_000L).first()
        // Starts at 30 s and spans 30 s, so it holds the 42 s bullet and not the seeded one at 3
        // s.
        val window = repo.loadDanmakuList("d1001_e1", 30_000L, 30_000L).first()
        val sent = window.single()
        assertEquals(id, sent.reviewId)
        assertEquals("好看😀", sent.content)
        assertEquals(42_000L, sent.time)
        // The list gives each item its own like and delete state, seeded from the server's values.
        assertFalse(sent.isLikeState.value)
        assertFalse(sent.isDeletedState.value)
        // The first window holds only the seeded bullet at 3 s.
        assertEquals(listOf("here we go"), repo.loadDanmakuList("d1001_e1", 0L, 30_000L).first().map { it.content })
    }

    @Test
    fun likesNeedALoggedInUser() = runBlocking {
        val seeded = repo.loadDanmakuList("d1001_e1", 0L, 30_000L).first().single()
        // Logged out, nothing is sent and nothing is emitted.
        assertTrue(repo.supportDanmaku("d1001_e1", seeded.reviewId, true).toList().isEmpty())
        AccountManager.mUserInfo = Gson().fromJson("{\"userId\":502}", UserInfo::class.java)
        // Once a user is set, the like emits once.
        assertEquals(1, repo.supportDanmaku("d1001_e1", seeded.reviewId, true).toList().size)
        val liked = repo.loadDanmakuList("d1001_e1", 0L, 30_000L).first().single()
        assertTrue(liked.liked)
        assertEquals(1, liked.likeCount)
        assertTrue(liked.isLikeState.value)
    }
}
