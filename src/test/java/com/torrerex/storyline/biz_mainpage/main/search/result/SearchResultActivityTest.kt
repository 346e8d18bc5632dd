package com.torrerex.storyline.biz_mainpage.main.search.result

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** The search result page with the stand-in's search. */
@RunWith(RobolectricTestRunner::class)
class SearchResultActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val standIn = StandInServer()

    @Test
    fun theKeywordsMatchesAreListed() {
        // keyword starts the search as the page opens, with nothing typed.
        ActivityScenario.launch<SearchResultActivity>(Intent(app, SearchResultActivity::class.java).putExtra("keyword", "Courier")).use {
            compose.waitUntil(20_000) {
                // With substring = true, the title also matches when it sits inside longer text.
                compose.onAllNodesWithText("The Last Courier", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
        }
    }
}
