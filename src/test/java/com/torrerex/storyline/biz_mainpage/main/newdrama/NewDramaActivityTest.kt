package com.torrerex.storyline.biz_mainpage.main.newdrama

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.util.AccountManager
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.AppServerStandIn

/** The new-drama page with the stand-in's dramas. */
@RunWith(RobolectricTestRunner::class)
class NewDramaActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: AppServerStandIn

    @Before
    fun setUp() {
        Utils.init(app)
        MMKV.initialize(app)
        SettingUtils.put("proxy", true)
        AccountManager.initialize(app)
        server = AppServerStandIn().start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun shows(text: String): Boolean =
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun newDramaPageListsTheNewDramas() {
        ActivityScenario.launch<NewDramaActivity>(Intent(app, NewDramaActivity::class.java)).use {
            compose.waitUntil(20_000) { shows("新剧推荐") && shows("Midnight Orchard") && shows("Harbor Lights") }
        }
    }
}
