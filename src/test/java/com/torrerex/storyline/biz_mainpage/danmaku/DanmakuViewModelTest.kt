package com.torrerex.storyline.biz_mainpage.danmaku

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import com.torrerex.storyline.biz_account.util.AccountManager
import danmaku.DanmakuRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import standin.waitFor
import java.time.Duration

/** The play screen's bullet comments for one episode: loading by window, sending, deleting one's own. */
@RunWith(RobolectricTestRunner::class)
class DanmakuViewModelTest {

    @get:Rule
    val standIn = StandInServer()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun signIn() {
        AccountManager.mUserInfo = Gson().fromJson("{\"userId\":501}", UserInfo::class.java)
    }

    @After
    fun signOut() {
        // AccountManager is process-wide, so clearing it keeps other test classes signed out.
        AccountManager.mUserInfo = null
    }

    @Test
    fun theEpisodesBulletsLoadByWindowFromThePlayPosition() {
        val vm = DanmakuViewModel("d1001", "d1001_e1")
        // 0 is the play position in ms.
        vm.loadDanmakuList(0L)
        waitFor { vm.showDanmakuList.isNotEmpty() }
        assertEquals(listOf("here we go"), vm.showDanmakuList.map { it.content })
        // A seek past the seeded bullet's time (3 s) in the same window shows nothing older.
        vm.clearShowDanmakuList()
        vm.loadDanmakuList(5_000L, isSeek = true)
        // Nothing is expected to arrive, so one run of the main looper stands in for waitFor
        // before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(vm.showDanmakuList.isEmpty())
    }

    @Test
    fun aSentBulletReachesTheStandInAndComesBackForTheEpisode() {
        val vm = DanmakuViewModel("d1001", "d1001_e1")
        val arrived = mutableListOf<DanmakuItem>()
        // Collected on the view model's own scope, so the collection ends with it.
        vm.viewModelScope.launch { vm.newDanmakuFlow.collect { arrived += it } }
        assertTrue(vm.canSendDanmaku(app))
        // 8 000 ms lies inside the 0–30 000 ms span that the repository loads in the other tests.
        vm.addDanmaku(app, "好看😀", 8_000L)
        waitFor { arrived.isNotEmpty() }
        val sent = arrived.single()
        assertEquals("好看😀", sent.content)
        assertTrue(sent.ownComment)
        // A second send within the send gap is refused.
        assertFalse(vm.canSendDanmaku(app))

        // Another viewer's view model loads it from the stand-in in the episode's first window.
        val other = DanmakuViewModel("d1001", "d1001_e1")
        other.loadDanmakuList(0L)
        // 2 means the seeded bullet plus the one sent above.
        waitFor { other.showDanmakuList.size == 2 }
        assertEquals(sent.reviewId, other.showDanmakuList.single { it.content == "好看😀" }.reviewId)
    }

    @Test
    fun deletingOnesOwnBulletHidesItAndRemovesItFromTheServer() {
        val vm = DanmakuViewModel("d1001", "d1001_e1")
        vm.loadDanmakuList(0L)
        waitFor { vm.showDanmakuList.isNotEmpty() }
        val mine = vm.showDanmakuList.single()
        assertTrue(mine.ownComment)
        vm.deleteDanmaku(app, mine)
        waitFor { mine.isDeletedState.value }
        assertTrue(mine.reviewId in vm.deletedVisibleReviewIds)
        assertTrue(runBlocking { DanmakuRepository().loadDanmakuList("d1001_e1", 0L, 30_000L).first() }.isEmpty())
    }

    @Test
    fun aLikeCountsAndAReportedBulletStaysHiddenForTheViewer() {
        // Another viewer than the other tests': the reported ids are kept per viewer for the process.
        AccountManager.mUserInfo = Gson().fromJson("{\"userId\":503}", UserInfo::class.java)
        val vm = DanmakuViewModel("d1001", "d1001_e1")
        vm.loadDanmakuList(0L)
        waitFor { vm.showDanmakuList.isNotEmpty() }
        val item = vm.showDanmakuList.single()
        // true asks for a like.
        vm.supportDanmaku(app, item.reviewId, true, item)
        waitFor { item.isLikeState.value }
        assertEquals(1, item.isLikesState.intValue)
        vm.reportDanmaku(app, item, "垃圾广告")
        // Hidden at once, before the report request has finished.
        assertTrue(item.isDeletedState.value)
        waitFor { !vm.isReporting.value }
        // A new view model for the same episode leaves it out; the stand-in still has it.
        val again = DanmakuViewModel("d1001", "d1001_e1")
        again.loadDanmakuList(0L)
        // No item is expected, so nothing can be waited for: the looper is advanced 2 s, real time
        // is given to background work, and the looper is drained again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(1_000)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(again.showDanmakuList.isEmpty())
        assertEquals(1, runBlocking { DanmakuRepository().loadDanmakuList("d1001_e1", 0L, 30_000L).first() }.size)
    }
}
