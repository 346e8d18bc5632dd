package com.torrerex.storyline.biz_mainpage.main.actor

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.actor.viewmodel.ActorDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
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
import standin.AppServerStandIn
import java.time.Duration

/** The actor page (the activity, then its view models), the followed list, ActorRepository and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ActorTest {

    private lateinit var server: AppServerStandIn
    private val ui = CoroutineScope(Dispatchers.Main)

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun shows(text: String): Boolean =
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Utils.init(app)
        MMKV.initialize(app)
        SettingUtils.put("proxy", true)
        AccountManager.mUserInfo = null
        AccountManager.mIsLogin = null
        AccountManager.initialize(app)
        runBlocking { AccountManager.mRepository.clearLocalUser() }
        server = AppServerStandIn().start()
    }

    @After
    fun tearDown() {
        ui.cancel()
        server.stop()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun actorPageShowsTheActorAndTheDramasWithThem() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ActivityScenario.launch<ActorDetailActivity>(Intent(app, ActorDetailActivity::class.java).putExtra("aid", 21L)).use {
            compose.waitUntil(20_000) { shows("Lin Qiao") && shows("Harbor Lights") && shows("Paper Crown") }
        }
    }

    @Test
    fun followingAnActorPutsItInTheFollowedListAndUnfollowingTakesItOut() {
        val page = ActorDetailViewModel().apply { mActorId = 23; loadData() }
        waitFor { page.actorInfo != null && !page.stateLoadingActorInfo }
        val toasts = mutableListOf<ActorEvent>()
        ui.launch { page.toastEvent.collect { toasts += it } }

        page.followActor()
        waitFor { page.actorInfo?.isFans == true && toasts.size == 1 }
        assertEquals(ActorEvent.ActorStateMessage("关注成功"), toasts[0])

        val followed = FollowActorsViewModel().apply { initType(1); requestFollowActors() }
        waitFor { followed.items.isNotEmpty() }
        assertEquals(listOf("Ava Chen"), followed.items.map { it.userName })
        assertTrue(followed.items[0].isFollowState.value)
        // One short page: the next page comes back empty and ends the list.
        assertFalse(followed.stateMoreDone)
        followed.loadMoreData()
        waitFor { followed.stateMoreDone && !followed.stateMoreLoading }
        assertEquals(1, followed.items.size)

        page.followActor()
        waitFor { page.actorInfo?.isFans == false && toasts.size == 2 }
        assertEquals(ActorEvent.ActorStateMessage("已取消关注"), toasts[1])
        // The unfollow reaches the open followed list through the follow event.
        waitFor { !followed.items[0].isFollowState.value }
    }
}
