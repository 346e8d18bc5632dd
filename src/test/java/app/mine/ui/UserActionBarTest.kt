package app.mine.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.analytics.MineFragment
import app.config.RemoteConfigManager
import app.res.Strings
import com.torrerex.storyline.biz_account.presentation.screen.LoginByPhoneActivity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.festival.FestivalActivity
import com.torrerex.storyline.biz_mainpage.main.level.UserLevelActivity
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.shows
import standin.StandInServer
import standin.waitFor

/** The Mine tab's user bar: the signed-in user with the remote config's activity banner, which opens its link, and the level card when
 * the config shows levels; signed out, its login button. */
@RunWith(RobolectricTestRunner::class)
class UserActionBarTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    @get:Rule
    val compose = createEmptyComposeRule()

    /** As an index config that shows levels leaves it. */
    private fun showLevels(on: Boolean) =
        RemoteConfigManager::class.java.getDeclaredField("showIdentifyLevel").apply { isAccessible = true }.set(RemoteConfigManager, on)

    private fun mineTab() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().also { host ->
        ViewModelProvider(host)[MainViewModel::class.java].currentMainTab = 3
        // commitNow attaches the fragment at once, before the compose waits begin.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment()).commitNow()
    }

    @Test
    fun theSignedInUsersBarShowsTheStandInsBannerAndItsTapOpensTheActivity() {
        standIn.signIn("13655500001")
        RemoteConfigManager.fetchRemoteConfig()
        // The banner comes from the remote config, so the tab is built only after the config has
        // arrived.
        waitFor { RemoteConfigManager.activityProfileBannerConfigs != null }

        val host = mineTab()
        val name = runBlocking { AccountManager.getUserInfo() }!!.userName!!
        compose.waitUntil(20_000) { compose.shows(name) && compose.shows(" 粉丝") }
        // The banner is the clickable node with an empty content description. The first such node
        // is tapped.
        val banner = hasContentDescription("") and hasClickAction()
        compose.waitUntil(20_000) { compose.onAllNodes(banner).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(banner)[0].performClick()
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(FestivalActivity::class.java.name, opened.component?.className)
        // The banner's link reaches FestivalActivity in the "url" extra.
        assertEquals("https://api.service.example/h5/campus?activity_id=campus1", opened.getStringExtra("url"))
    }

    @Test
    fun withLevelsShownALockedLevelCardOpensTheLevelPage() {
        standIn.signIn("13655500002")
        // Levels are turned on before the tab is built, so the level card appears in its first
        // layout.
        showLevels(true)
        try {
            val host = mineTab()
            compose.waitUntil(20_000) { compose.shows("即将成为围观达人") }
            compose.onNodeWithText("即将成为围观达人").performClick()
            val opened = shadowOf(host).nextStartedActivity
            assertEquals(UserLevelActivity::class.java.name, opened.component?.className)
            assertEquals(false, opened.extras?.get("params_is_unlocked"))
        } finally {
            showLevels(false)
        }
    }

    @Test
    fun signedOutTheBarsLoginButtonOpensThePhoneLogin() {
        val host = mineTab()
        val toLogin = host.getString(Strings.text_to_login)
        compose.waitUntil(20_000) { compose.shows(toLogin) }
        compose.onNodeWithText(toLogin).performClick()
        // peek leaves the started intent queued for the read on the next line.
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        assertEquals(LoginByPhoneActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }
}
