package com.torrerex.storyline.biz_mainpage.main.stranger

import account.AccountService
import account.impl.AccountServiceImpl
import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.services.ServiceRegistry
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AppServerStandIn
import java.time.Duration

/** Another user's page, opened as a comment's avatar opens it, and following that user. */
@RunWith(RobolectricTestRunner::class)
class StrangerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: AppServerStandIn

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        Utils.init(app)
        MMKV.initialize(app)
        SettingUtils.put("proxy", true)
        server = AppServerStandIn().start()
        ServiceRegistry.register(AccountService::class.java, AccountServiceImpl())
        AccountManager.mUserInfo = null
        AccountManager.mIsLogin = null
        AccountManager.initialize(app)
        runBlocking { AccountManager.mRepository.clearLocalUser() }
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun shows(text: String) = waitFor { runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess }

    @Test
    fun aUsersPageShowsThemAndFollowingThemShowsFollowed() {
        val phone = "13800000001"
        val login = LoginByPhoneViewModel()
        var sent: Boolean? = null
        login.requestPhoneNumberCode(phone) { ok, _ -> sent = ok }
        waitFor { sent != null }
        login.verifyCode(server.smsCode(phone)!!) { _, _ -> }
        waitFor { login.loginSuccess }

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        StrangerActivity.open(host, 502)
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        ActivityScenario.launch<StrangerActivity>(shadowOf(host).nextStartedActivity).use {
            shows("Night Owl")
            compose.onNodeWithText("关注").performClick()
            shows("已关注")
        }
        // The server keeps it: the page opened again shows the user followed.
        ActivityScenario.launch<StrangerActivity>(android.content.Intent(app, StrangerActivity::class.java).putExtra("sid", 502L)).use {
            shows("Night Owl")
            shows("已关注")
        }
    }
}
