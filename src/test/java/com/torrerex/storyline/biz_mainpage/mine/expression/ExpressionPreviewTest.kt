package com.torrerex.storyline.biz_mainpage.mine.expression

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import account.AccountService
import account.impl.AccountServiceImpl
import app.services.ServiceRegistry
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.AccountTest
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel
import com.torrerex.storyline.biz_account.util.AccountManager
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AppServerStandIn
import java.time.Duration

/** The expression preview adds the pack to one's expressions, and shows it as added from then on. */
@RunWith(RobolectricTestRunner::class)
class ExpressionPreviewTest {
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
        ServiceRegistry.register(AccountService::class.java, AccountServiceImpl())
        AccountManager.mUserInfo = null
        AccountManager.mIsLogin = null
        AccountManager.initialize(app)
        val phone = "13700000041"
        val login = LoginByPhoneViewModel()
        var sent: Boolean? = null
        login.requestPhoneNumberCode(phone) { ok, _ -> sent = ok }
        waitFor { sent != null }
        login.verifyCode(server.smsCode(phone)!!) { _, _ -> }
        waitFor { login.loginSuccess }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun preview(exp: String) = ActivityScenario.launch<ExpressionPreviewActivity>(
        Intent(app, ExpressionPreviewActivity::class.java).putExtra("key_exp", exp)
    )

    private fun shows(text: String): Boolean {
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
        preview(exp).use { waitFor { shows("已添加表情") } }
    }
}
