package com.torrerex.storyline.biz_mainpage.mine.expression

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.waitFor

/** The expression preview adds the pack to one's expressions, and shows it as added from then on. */
@RunWith(RobolectricTestRunner::class)
class ExpressionPreviewTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        standIn.signIn("13700000041")
    }

    /**
     * Each call starts a new activity for the pack under "key_exp", so anything a later launch
     * shows has to come from what an earlier one stored.
     */
    private fun preview(exp: String) = ActivityScenario.launch<ExpressionPreviewActivity>(
        Intent(app, ExpressionPreviewActivity::class.java).putExtra("key_exp", exp)
    )

    private fun shows(text: String): Boolean {
        // Waits for idle first, so a recomposition still pending from the last click is counted.
        rule.waitForIdle()
        return rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun anAddedExpressionShowsAsAdded() {
        val exp = "https://img.service.example/emoji/smile.gif"
        preview(exp).use {
            waitFor { shows("添加表情") }
            rule.onNodeWithText("添加表情").performClick()
            waitFor { shows("已添加表情") }
        }
        // A second, fresh launch: the added state has to outlast the first activity, not just its
        // screen.
        preview(exp).use { waitFor { shows("已添加表情") } }
    }
}
