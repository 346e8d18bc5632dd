package com.torrerex.storyline.biz_mainpage.main.main

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torrerex.storyline.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.AppServerStandIn
import com.torrerex.dependencies.utils.SettingUtils

/**
 * Pending until MainFragment and MainScreen build (MainScreen waits for SearchRecommendActivity,
 * RecommendScreen for HotListActivity and FilterActivity, FindScreen for FilterActivity).
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: AppServerStandIn

    @Before
    fun setUp() {
        SettingUtils.put("proxy", true)
        server = AppServerStandIn().start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun shows(text: String): Boolean =
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun homeTabShowsTheFeaturedDramasAndTheNewTabItsList() {
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_TAB_INDEX, 0)).use {
            compose.waitUntil(20_000) { shows("精选") && shows("Harbor Lights") && shows("Midnight Orchard") }
            compose.onAllNodesWithText("新剧").onFirst().performClick()
            compose.waitUntil(20_000) { shows("The Last Courier") }
        }
    }
}
