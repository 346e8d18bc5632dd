package com.torrerex.storyline.biz_mainpage.main.feedback

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.AccountTest
import com.torrerex.storyline.biz_account.util.AccountManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AppServerStandIn
import java.time.Duration

/** The feedback page sends what is written and closes with the server's thanks. */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var server: AppServerStandIn
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        Utils.init(app)
        MMKV.initialize(app)
        SettingUtils.put("proxy", true)
        server = AppServerStandIn().start()
        AccountTest.forgetPooledConnections()
        AccountManager.initialize(app)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun writtenFeedbackIsSent() {
        ActivityScenario.launch(FeedbackActivity::class.java).use { scenario ->
            lateinit var activity: FeedbackActivity
            scenario.onActivity { activity = it }
            rule.onNode(hasSetTextAction()).performTextInput("播放时偶尔卡顿")
            rule.onNodeWithText("提交").performClick()
            val end = System.currentTimeMillis() + 20_000
            while (!activity.isFinishing) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            // The server's answer shows in the page's top toast bar.
            val shown = ArrayList<View>()
            activity.window.decorView.findViewsWithText(shown, "收到反馈，将为你优化推荐效果", View.FIND_VIEWS_WITH_TEXT)
            assertEquals(1, shown.size)
        }
    }
}
