package com.torrerex.storyline.biz_mainpage.mine.preference

import account.AccountService
import account.impl.AccountServiceImpl
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.network.UserApi
import app.services.ServiceRegistry
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.account.entity.ReqPerType
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.mine.preference.viewmodel.PreferenceViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AppServerStandIn
import java.time.Duration

/**
 * The content-type preferences: the tags come from the server, and a changed choice is saved to the
 * account there.
 */
@RunWith(RobolectricTestRunner::class)
class PreferenceTest {
    private lateinit var server: AppServerStandIn

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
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

    private fun login() {
        val phone = "13900000077"
        val model = LoginByPhoneViewModel()
        var sent: Boolean? = null
        model.requestPhoneNumberCode(phone) { ok, _ -> sent = ok }
        waitFor { sent != null }
        var verified: Boolean? = null
        model.verifyCode(server.smsCode(phone)!!) { ok, _ -> verified = ok }
        waitFor { model.loginSuccess }
        assertEquals(true, verified)
    }

    @Test
    fun aChosenThemeIsSavedToTheAccount() {
        login()
        val model = PreferenceViewModel()
        waitFor { model.themeKeyState.isNotEmpty() }
        assertFalse(model.hasChanges())
        val theme = model.themeKeyState.first()

        model.onMultiSelect(model.themeState, theme)
        assertEquals(1, model.themeState[theme]!!.intValue)
        assertTrue(model.hasChanges())
        model.save()

        val api = RetrofitClient.retrofit.create(UserApi::class.java)
        var saved: List<UserInfo.Bean> = emptyList()
        waitFor {
            saved = runBlocking { api.getPerType(ReqPerType(IdUtils.getUserIdByBlocked(), IdUtils.getDeviceId())) }
                ?.data?.preferenceTypeList.orEmpty()
            saved.isNotEmpty()
        }
        assertTrue(UserInfo.Bean(theme, 1) in saved)
        // Every tag goes with it, the others at 0.
        assertEquals(model.themeKeyState.size, saved.size)
        assertTrue(saved.filter { it.description != theme }.all { it.score == 0 })
    }
}
