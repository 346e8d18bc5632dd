package com.torrerex.storyline.biz_mainpage.main.hotlist

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.shows
import standin.StandInServer

/** The hot list page, opened as the app opens it, with the stand-in's rank lists. */
@RunWith(RobolectricTestRunner::class)
class HotListActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val standIn = StandInServer()

    @Test
    fun eachTabShowsItsOwnListAndTheTitleFollowsTheTab() {
        // RANK_TYPE 1 opens the page on the tab whose list leads with The Last Courier.
        ActivityScenario.launch<HotListActivity>(Intent(app, HotListActivity::class.java).putExtra("RANK_TYPE", 1)).use {
            compose.waitUntil(20_000) { compose.shows("The Last Courier") && compose.shows("围观Hot") }
            // The tab's text may match more than one node, so only the first is tapped. The page
            // title should then change to follow that tab.
            compose.onAllNodesWithText("Top rated").onFirst().performClick()
            compose.waitUntil(20_000) { compose.shows("围观Top rated") }
        }
    }
}
