package app.mine.ui

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.analytics.MineFragment
import app.config.RemoteConfigManager
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.festival.FestivalActivity
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

/** The Mine tab's user bar: the signed-in user with the remote config's activity banner, which opens its link. */
@RunWith(RobolectricTestRunner::class)
class UserActionBarTest {
    @get:Rule
    val standIn = StandInServer()

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theSignedInUsersBarShowsTheStandInsBannerAndItsTapOpensTheActivity() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AccountManager.mUserInfo = null
        AccountManager.mIsLogin = null
        AccountManager.initialize(app)
        runBlocking { AccountManager.mRepository.clearLocalUser() }
        val phone = "13655500001"
        val login = LoginByPhoneViewModel()
        var sent: Boolean? = null
        login.requestPhoneNumberCode(phone) { ok, _ -> sent = ok }
        waitFor { sent != null }
        login.verifyCode(standIn.server.smsCode(phone)!!) { _, _ -> }
        waitFor { login.loginSuccess }
        RemoteConfigManager.fetchRemoteConfig()
        waitFor { RemoteConfigManager.activityProfileBannerConfigs != null }

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ViewModelProvider(host)[MainViewModel::class.java].currentMainTab = 3
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment()).commitNow()
        val name = runBlocking { AccountManager.getUserInfo() }!!.userName!!
        compose.waitUntil(20_000) { shows(name) && shows(" 粉丝") }
        val banner = hasContentDescription("") and hasClickAction()
        compose.waitUntil(20_000) { compose.onAllNodes(banner).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(banner)[0].performClick()
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(FestivalActivity::class.java.name, opened.component?.className)
        assertEquals("https://api.service.example/h5/campus?activity_id=campus1", opened.getStringExtra("url"))
    }
}
