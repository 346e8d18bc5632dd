package com.torrerex.storyline.biz_mainpage.main.search.result

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.AppServerStandIn

/** The search result page with the stand-in's search. */
@RunWith(RobolectricTestRunner::class)
class SearchResultActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: AppServerStandIn

    @Before
    fun setUp() {
        Utils.init(app)
        MMKV.initialize(app)
        SettingUtils.put("proxy", true)
        server = AppServerStandIn().start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun theKeywordsMatchesAreListed() {
        ActivityScenario.launch<SearchResultActivity>(Intent(app, SearchResultActivity::class.java).putExtra("keyword", "Courier")).use {
            compose.waitUntil(20_000) {
                compose.onAllNodesWithText("The Last Courier", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
        }
    }
}
