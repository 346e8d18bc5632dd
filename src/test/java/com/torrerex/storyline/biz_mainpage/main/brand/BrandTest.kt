/*
 * Tests the brand page against a signed-out StandInServer. The openBrand helper builds a fresh
 * BrandViewModel for a cpId and blocks until its brand info has loaded. The tests check that the
 * activity shows brand 11 with its dramas and that paging ends at once. They also check that a
 * reused page keeps the new cpId, and that a follow of brand 12 reaches a second open view model
 * and a fresh load, and can then be undone.
 */
package com.torrerex.storyline.biz_mainpage.main.brand

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torrerex.storyline.biz_mainpage.main.actor.ActorEvent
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

/** The brand page (the activity, then BrandViewModel), BrandRepository and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class BrandTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    private val ui = CoroutineScope(Dispatchers.Main)

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() {
        ui.cancel()
    }

    /**
     * Every call creates a new view model. mCpId is set before loadData, and the helper returns
     * only when brandInfo is set and loading has stopped.
     */
    private fun openBrand(cpId: Long) = BrandViewModel().apply {
        mCpId = cpId
        loadData()
        waitFor { brandInfo != null && !stateLoadingBrandInfo }
    }

    @Test
    fun brandPageShowsTheBrandAndItsDramas() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The "cpId" extra carries the brand id, 11.
        ActivityScenario.launch<BrandActivity>(Intent(app, BrandActivity::class.java).putExtra("cpId", 11L)).use {
            compose.waitUntil(20_000) { compose.shows("North Pier Studio") && compose.shows("Harbor Lights") && compose.shows("Midnight Orchard") }
        }
        // The stand-in sends every drama at once, so paging is over.
        assertTrue(openBrand(11).stateMoreDone)
    }

    @Test
    fun aPageReusedForAnotherBrandKeepsThatBrandWhenRecreated() {
        // Started for brand 11 and given a new intent for 12. The rebuilt page must hold 12.
        val again = rebuiltAfterNewIntent(BrandActivity::class.java, "cpId", 11L, 12L)
        assertEquals(12L, again.viewModel.mCpId)
    }

    @Test
    fun followingABrandShowsOnEveryOpenPageOfIt() {
        // Two separate view models for the same brand, 12. Only page is followed; other must
        // change through the follow event.
        val page = openBrand(12)
        val other = openBrand(12)
        val toasts = mutableListOf<ActorEvent>()
        // Collects page's toasts only, so the second view model's events are never counted.
        ui.launch { page.toastEvent.collect { toasts += it } }

        page.followBrand(true)
        waitFor { page.isFollowed() && toasts.isNotEmpty() }
        // single() fails if more than one toast has arrived by this point.
        assertEquals("关注成功", (toasts.single() as ActorEvent.ActorStateMessage).message)
        // Checks the button text that follows from the followed state.
        assertEquals("已关注", page.followStatusToText())
        // The follow event reaches the other page of the same brand.
        waitFor { other.isFollowed() }
        // And the server keeps it: a fresh load shows the brand followed.
        assertTrue(openBrand(12).isFollowed())
        // Unfollowing comes back as not followed, with its own message.
        page.followBrand(false)
        // Waits for the second toast too, so toasts[1] exists before it is read.
        waitFor { !page.isFollowed() && toasts.size == 2 }
        assertEquals("已取消关注", (toasts[1] as ActorEvent.ActorStateMessage).message)
    }
}
