/*
 * Tests the home tab of MainActivity, opened on tab index 0 against the StandInServer. One test
 * checks the featured dramas and the new-drama list. Another opens the find tab, switches its
 * theme from the first one to "suspense", and checks that the list changes and that tapping a card
 * starts a play intent for d1002. The last counts the hot-list requests the server received and
 * expects exactly one.
 */
package com.torrerex.storyline.biz_mainpage.main.main

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torrerex.storyline.MainActivity
import org.junit.Assert.assertEquals
import java.util.concurrent.TimeUnit
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.shows
import standin.StandInServer

/** The home tab of the main page with the stand-in's dramas, its new-drama tab and its find tab. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    @get:Rule
    val standIn = StandInServer()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun homeTabShowsTheFeaturedDramasAndTheNewTabItsList() {
        // EXTRA_TAB_INDEX 0 selects the home tab, the same way in every test here.
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_TAB_INDEX, 0)).use {
            compose.waitUntil(20_000) { compose.shows("精选") && compose.shows("Harbor Lights") && compose.shows("Midnight Orchard") }
            // onFirst, because a tab title can match more than one node.
            compose.onAllNodesWithText("新剧").onFirst().performClick()
            compose.waitUntil(20_000) { compose.shows("The Last Courier") }
        }
    }

    @Test
    fun theFindTabLoadsItsFilterRowsAndATappedThemeNarrowsTheListFromTheServer() {
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_TAB_INDEX, 0)).use {
            compose.waitUntil(20_000) { compose.shows("找剧") }
            compose.onAllNodesWithText("找剧").onFirst().performClick()
            // The theme row, its first theme (romance) selected: its dramas only.
            compose.waitUntil(20_000) {
                // Waits for the theme row to appear with the first theme's list, where Paper Crown
                // shows and The Last Courier does not.
                compose.onAllNodesWithText("suspense").fetchSemanticsNodes().isNotEmpty() && compose.shows("Paper Crown") && !compose.shows("The Last Courier")
            }
            compose.onNodeWithText("suspense").performClick()
            // After the tap the two dramas trade places, so the list must have been reloaded for
            // "suspense".
            compose.waitUntil(20_000) { compose.shows("The Last Courier") && !compose.shows("Paper Crown") }
            // The first of its two: the card (the header's search hint may name it too)
            compose.onAllNodesWithText("The Last Courier").onFirst().performClick()
            // The card's click starts an activity through the application. Its "media_one_id"
            // extra names the drama.
            assertEquals("d1002", shadowOf(app).nextStartedActivity.getStringExtra("media_one_id"))
        }
    }

    @Test
    fun theRankTabAsksForItsHotListOnce() {
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_TAB_INDEX, 0)).use {
            compose.waitUntil(20_000) { compose.shows("排行榜") }
            compose.onAllNodesWithText("排行榜").onFirst().performClick()
            // The spinner stands in for the list while it loads; then its rows show, each with the hot icon.
            compose.waitUntil(20_000) { compose.shows("热榜播") && compose.onAllNodesWithContentDescription("hot").fetchSemanticsNodes().isNotEmpty() }
            // Takes recorded requests one by one, each with a two-second timeout, until one
            // returns null and ends the sequence. Every request since the server started is
            // drained, not only those made after the click.
            val hot = generateSequence { standIn.server.server.takeRequest(2, TimeUnit.SECONDS) }
                .count { r -> r.requestUrl?.run { encodedPath == "/drama/rank/list" && queryParameter("rankType") == "1" && queryParameter("pageSize") == "30" } == true }
            assertEquals(1, hot)
        }
    }
}
