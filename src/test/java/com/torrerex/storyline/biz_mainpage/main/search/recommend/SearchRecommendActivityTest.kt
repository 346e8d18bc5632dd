package com.torrerex.storyline.biz_mainpage.main.search.recommend

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.shows
import standin.StandInServer

/** The search page: suggestions, history and the hot recommendations from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchRecommendActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val standIn = StandInServer()

    @Test
    fun aSearchListsTheStandInsMatchAndATapOpensItsPlayPage() {
        ActivityScenario.launch<SearchRecommendActivity>(Intent(app, SearchRecommendActivity::class.java)).use {
            compose.onNode(hasSetTextAction()).performTextInput("Courier")
            // Matched by text and a click action together, so a node that only displays the word
            // is not tapped.
            compose.onNode(hasText("Search") and hasClickAction()).performClick()
            compose.waitUntil(20_000) { compose.shows("The Last Courier") }
            // The ancestor check keeps the tap inside the scrolling result list, away from the
            // clickable search field and button.
            compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollAction())).onFirst().performClick()
            val started = shadowOf(app).nextStartedActivity
            assertEquals("d1002", started.getStringExtra("media_one_id"))
        }
    }

    @Test
    fun anEmptyFieldSearchesThePresetWordAndWithoutOneDoesNothing() {
        // hint gives the preset word that is searched when the field is left empty.
        val withHint = Intent(app, SearchRecommendActivity::class.java).putExtra("hint", "Paper")
        ActivityScenario.launch<SearchRecommendActivity>(withHint).use {
            compose.onNode(hasText("Search") and hasClickAction()).performClick()
            compose.waitUntil(20_000) { compose.shows("Paper Crown") }
        }
        // With no hint and an empty field, the click must leave the page off its results.
        ActivityScenario.launch<SearchRecommendActivity>(Intent(app, SearchRecommendActivity::class.java)).use { scenario ->
            compose.onNode(hasText("Search") and hasClickAction()).performClick()
            // Lets any work the click started finish before the flag is read, so a late search
            // would still be caught.
            compose.waitForIdle()
            scenario.onActivity { assertTrue(!it.viewModel.isShowingResults) }
        }
    }
}
