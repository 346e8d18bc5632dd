package com.torrerex.storyline.biz_mainpage.main.feedback

import android.app.Application
import android.view.View
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.waitFor

/** The feedback page sends what is written and closes with the server's thanks. */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    @get:Rule
    val standIn = StandInServer()

    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun writtenFeedbackIsSent() {
        ActivityScenario.launch(FeedbackActivity::class.java).use { scenario ->
            lateinit var activity: FeedbackActivity
            // The activity is kept so that isFinishing can be polled after the submit.
            scenario.onActivity { activity = it }
            // The page's only text field is found by its set-text action.
            rule.onNode(hasSetTextAction()).performTextInput("播放时偶尔卡顿")
            rule.onNodeWithText("提交").performClick()
            waitFor { activity.isFinishing }
            // The server's answer shows in the page's top toast bar.
            val shown = ArrayList<View>()
            // The toast bar is still in the finishing activity's window, and exactly one view
            // shows its text.
            activity.window.decorView.findViewsWithText(shown, "收到反馈，将为你优化推荐效果", View.FIND_VIEWS_WITH_TEXT)
            assertEquals(1, shown.size)
        }
    }
}
