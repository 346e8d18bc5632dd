package com.torrerex.storyline.biz_account

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.presentation.screen.LoginByPhoneActivity
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AppServerStandIn
import standin.StandInServer
import standin.waitFor

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @get:Rule
    val standIn = StandInServer(signedOut = true)
    private val app = ApplicationProvider.getApplicationContext<Application>()
    // A number of its own for each test: the code request is guarded per number for 3 s.
    private val phone = "138" + (10_000_000 + serial++)

    @Before
    fun setUp() {
        // AccountManager is a process-wide object: start each test from a fresh state, as App does.
        AccountManager.mOnLoginStateChangedList.clear()
        AccountManager.initialize(app)
    }

    @After
    fun tearDown() {
        // The login screens track events; OneTrack keeps them here until it starts, and the
        // process (and this store) is shared with the other test classes.
        MMKV.mmkvWithID("one_track_cache_db", 1).clearAll()
    }

    companion object {
        /**
         * Shared by every instance in the process and never reset.
         */
        private var serial = 0
    }

    /** Asks for a code as the phone screen does and returns the code that the stand-in sent. */
    private fun requestCode(model: LoginByPhoneViewModel): String {
        // Stays null until the callback fires, which is what waitFor polls for.
        var sent: Boolean? = null
        model.requestPhoneNumberCode(phone) { ok, _ -> sent = ok }
        waitFor { sent != null }
        assertEquals(true, sent)
        return standIn.server.smsCode(phone)!!
    }

    private fun verify(model: LoginByPhoneViewModel, code: String): Pair<Boolean, String> {
        var result: Pair<Boolean, String>? = null
        model.verifyCode(code) { ok, msg -> result = ok to msg }
        waitFor { result != null }
        return result!!
    }

    private fun loginBySms(): UserInfo {
        val model = LoginByPhoneViewModel()
        assertTrue(verify(model, requestCode(model)).first)
        waitFor { model.loginSuccess }
        // The !! fails the test if the login stored no user.
        return runBlocking { AccountManager.getUserInfo() }!!
    }

    @Test
    fun loginAsksForThePhoneScreenWhenOneKeyLoginIsUnavailable() {
        runBlocking { AccountManager.login(app) }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(LoginByPhoneActivity::class.java.name, started.component?.className)
    }

    @Test
    fun smsLoginWithTheSentCodeEndsLoggedInWithTheStandInsUser() {
        assertFalse(runBlocking { AccountManager.isLogin() })
        val user = loginBySms()
        assertEquals(phone, user.phone)
        assertTrue(runBlocking { AccountManager.isLogin() })
        assertTrue(AccountManager.isLoginWithBlock())
        // The user is stored, so a fresh read from the database finds it too.
        AccountManager.mUserInfo = null
        assertEquals(user.userId, runBlocking { AccountManager.getUserInfo() }?.userId)
    }

    @Test
    fun aWrongCodeIsRefusedWithTheServersMessage() {
        val model = LoginByPhoneViewModel()
        val code = requestCode(model)
        // Any code but the sent one will do; choosing between two fixed values means the wrong one
        // always differs from it.
        val wrong = if (code == "111111") "222222" else "111111"
        assertEquals(false to "wrong verification code", verify(model, wrong))
        assertFalse(model.loginSuccess)
        assertFalse(runBlocking { AccountManager.isLogin() })
    }

    @Test
    fun logoutClearsTheUserAndTellsTheListeners() {
        loginBySms()
        val seen = mutableListOf<UserInfo?>()
        // Registered after the login, so the only change heard is the logout's, and the list must
        // hold exactly one null.
        AccountManager.registerLoginStateChanged(object : AccountManager.OnLoginStateChanged {
            override fun onChanged(userInfo: UserInfo?) {
                seen += userInfo
            }
        })
        runBlocking { AccountManager.logout() }
        assertEquals(listOf<UserInfo?>(null), seen)
        assertFalse(runBlocking { AccountManager.isLogin() })
        assertNull(runBlocking { AccountManager.getUserInfo() })
    }

    @Test
    fun tokenRefreshRunsOncePerThirtyDaysAndAFailedOneLogsOut() {
        val user = loginBySms()
        // A login stamps the refresh time, so a refresh right after it changes nothing.
        runBlocking { AccountManager.refreshToken() }
        assertEquals(user.token, runBlocking { AccountManager.getUserInfo() }?.token)

        // Thirty days later the stand-in hands out a new token, which is stored.
        SettingUtils.put("last_refresh_token_time", 0L)
        runBlocking { AccountManager.refreshToken() }
        val refreshed = runBlocking { AccountManager.getUserInfo() }
        assertNotEquals(user.token, refreshed?.token)
        assertEquals(user.userId, refreshed?.userId)

        // A refresh that the server refuses clears the account.
        standIn.server.stop()
        standIn.server = AppServerStandIn().start()
        // The successful refresh above stamped a new time, so the stamp is cleared again or this
        // refresh would be skipped.
        SettingUtils.put("last_refresh_token_time", 0L)
        runBlocking { AccountManager.refreshToken() }
        assertFalse(runBlocking { AccountManager.isLogin() })
    }

    @Test
    fun aProfileEditUploadsTheAvatarAndKeepsTheNewDetails() {
        val user = loginBySms()
        // A small 8x8 PNG is enough to go through the real upload.
        val picture = java.io.File(app.cacheDir, "avatar.png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        val edited = runBlocking { AccountManager.updateUserInfo("Reader", "hello", 2, picture.absolutePath) }!!
        assertEquals(user.userId, edited.userId)
        assertEquals("Reader", edited.userName)
        assertEquals("hello", edited.userInfo)
        assertEquals(2, edited.gender)
        // The picture went to the upload address that the stand-in handed out.
        assertTrue(edited.avatarUrl!!.startsWith("https://api.service.example/img/upload"))
        // AccountManager now returns the edited user, so the edit was stored as well as returned.
        assertEquals(edited, runBlocking { AccountManager.getUserInfo() })
    }
}
