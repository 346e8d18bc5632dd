/*
 * Tests the actor page against a signed-out StandInServer. The first test launches
 * ActorDetailActivity for actor 21 and waits for the actor's name and two dramas. The second
 * checks that a reused page keeps the new actor id after it is recreated. The third drives the
 * view models without any UI: it follows actor 23, checks the toast and the followed list with its
 * paging, then unfollows and watches the open list update.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torrerex.storyline.biz_mainpage.main.actor.viewmodel.ActorDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.shows
import standin.StandInServer
import standin.rebuiltAfterNewIntent
import standin.waitFor

/** The actor page (the activity, then its view models), the followed list, ActorRepository and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ActorTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    /**
     * Collects toast events on the main dispatcher. tearDown cancels this scope so collectors do
     * not outlive a test.
     */
    private val ui = CoroutineScope(Dispatchers.Main)

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() {
        ui.cancel()
    }

    @Test
    fun actorPageShowsTheActorAndTheDramasWithThem() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The "aid" extra carries the actor id, 21.
        ActivityScenario.launch<ActorDetailActivity>(Intent(app, ActorDetailActivity::class.java).putExtra("aid", 21L)).use {
            compose.waitUntil(20_000) { compose.shows("Lin Qiao") && compose.shows("Harbor Lights") && compose.shows("Paper Crown") }
        }
    }

    @Test
    fun aPageReusedForAnotherActorKeepsThatActorWhenRecreated() {
        // The page is started for actor 21 and then given a new intent for 23. After it is
        // rebuilt, the view model must hold 23.
        val again = rebuiltAfterNewIntent(ActorDetailActivity::class.java, "aid", 21L, 23L)
        assertEquals(23L, again.viewModel.mActorId)
    }

    @Test
    fun followingAnActorPutsItInTheFollowedListAndUnfollowingTakesItOut() {
        // mActorId is set before loadData, because the load reads it.
        val page = ActorDetailViewModel().apply { mActorId = 23; loadData() }
        waitFor { page.actorInfo != null && !page.stateLoadingActorInfo }
        val toasts = mutableListOf<ActorEvent>()
        // The collector is started before followActor so the first toast is not missed.
        ui.launch { page.toastEvent.collect { toasts += it } }

        page.followActor()
        // Waits for both the follow state and exactly one toast, so the assertion on toasts[0] has
        // something to read.
        waitFor { page.actorInfo?.isFans == true && toasts.size == 1 }
        assertEquals(ActorEvent.ActorStateMessage("关注成功"), toasts[0])

        // initType(1) selects which list the view model loads, and requestFollowActors fetches its
        // first page.
        val followed = FollowActorsViewModel().apply { initType(1); requestFollowActors() }
        waitFor { followed.items.isNotEmpty() }
        assertEquals(listOf("Ava Chen"), followed.items.map { it.userName })
        assertTrue(followed.items[0].isFollowState.value)
        // One short page: the next page comes back empty and ends the list.
        assertFalse(followed.stateMoreDone)
        // The second page is expected empty. It sets stateMoreDone, and the item count stays at 1.
        followed.loadMoreData()
        waitFor { followed.stateMoreDone && !followed.stateMoreLoading }
        assertEquals(1, followed.items.size)

        // isFans is true at this point, so this second call unfollows.
        page.followActor()
        waitFor { page.actorInfo?.isFans == false && toasts.size == 2 }
        assertEquals(ActorEvent.ActorStateMessage("已取消关注"), toasts[1])
        // The unfollow reaches the open followed list through the follow event.
        waitFor { !followed.items[0].isFollowState.value }
    }
}
