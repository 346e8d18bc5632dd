package app.mine.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.analytics.MineFragment
import app.config.RemoteConfigManager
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
import standin.waitFor

/** The Mine tab's user bar: the signed-in user with the remote config's activity banner, which opens its link. */
@RunWith(RobolectricTestRunner::class)
class UserActionBarTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theSignedInUsersBarShowsTheStandInsBannerAndItsTapOpensTheActivity() {
        standIn.signIn("13655500001")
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
