package com.torrerex.storyline.biz_mainpage.main.level

import account.AccountService
import account.impl.AccountServiceImpl
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.config.RemoteConfigManager
import app.services.ServiceRegistry
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel
import com.torrerex.storyline.biz_account.util.AccountManager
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

/** The user-level page, opened as the Mine top bar opens it, with the signed-in user's level from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserLevelTest {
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

    private fun open(isUnlocked: Boolean?, level: Int? = null): ActivityScenario<UserLevelActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserLevelActivity.launch(host, isUnlocked, level)
        val intent: Intent = shadowOf(host).nextStartedActivity
        return ActivityScenario.launch<UserLevelActivity>(intent).also { waitFor { true } }
    }

    private fun shows(text: String) = waitFor { runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess }

    @Test
    fun theSignedInUsersLevelFromTheServerOpensItsPage() {
        val phone = "13800000002"
        val model = LoginByPhoneViewModel()
        var sent: Boolean? = null
        model.requestPhoneNumberCode(phone) { ok, _ -> sent = ok }
        waitFor { sent != null }
        model.verifyCode(server.smsCode(phone)!!) { _, _ -> }
        waitFor { model.loginSuccess }

        open(isUnlocked = true).use {
            // Night Owl is level 3 on the server: the silver page, reached.
            shows("仅有3%用户获得")
        }
    }

    @Test
    fun aLockedLevelShowsTheConfiguredGrowthValueElseItsOwnText() {
        open(isUnlocked = false, level = 2).use { shows("成长值满1000可解锁") }
        // The server's config names each level's growth value, which then replaces the page's own.
        var fetched = false
        RemoteConfigManager.fetchRemoteConfig { fetched = true }
        waitFor { fetched && RemoteConfigManager.levelExpInfoList != null }
        open(isUnlocked = false, level = 2).use { shows("成长值满800可解锁") }
    }
}
