package com.torrerex.storyline

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.torrerex.dependencies.utils.SettingUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// Moves to src/test/java once App, SplashActivity and MainActivity build (see the report of issue 3).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun agreePrivacy() = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        .edit().putBoolean("KEY_PRIVACY_AGREE", true).commit()

    @Test
    fun launcherStartReachesMainActivityWithItsFirstTab() {
        agreePrivacy()
        val main = StartApp.run("", null).last() as MainActivity
        val home = main.supportFragmentManager.findFragmentByTag("main_tab_0")!!
        assertTrue(home.isVisible)
    }

    @Test
    fun withoutConsentThePrivacyScreenComesFirstAndAgreeingGoesOnWithTheLink() {
        val reached = StartApp.run("duohua://HotList?ref=x", null, maxSteps = 2)
        val privacy = reached.last() as PrivacyActivity
        assertEquals("duohua://HotList?ref=x", privacy.intent.getStringExtra("deeplink"))
        privacy.agree()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        assertEquals(Uri.parse("duohua://HotList?ref=x"), next.data)
        assertTrue(com.torrerex.dependencies.privacy.PrivacyUtil.isPrivacyAgree())
    }

    @Test
    fun teenagerSwitchOpensTeenMode() {
        agreePrivacy()
        SettingUtils.put("teenager_switch", true)
        val reached = StartApp.run("", null, maxSteps = 2).map { it.javaClass.simpleName }
        assertEquals(listOf("SplashActivity", "TeenModeActivity"), reached)
    }

    @Test
    fun eachDeepLinkHostStartsItsScreen() {
        agreePrivacy()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).get()
        fun started(link: String): String? {
            val handled = splash.handleDeepLink(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(app).nextStartedActivity?.component?.shortClassName?.substringAfterLast('.')
            return if (handled) next ?: "" else null
        }
        assertEquals("SearchResultActivity", started("duohua://SearchResult?=k"))
        assertEquals("MainActivity", started("duohua://Main?tab=1"))
        assertEquals("ShortPlayCommentsActivity", started("duohua://Main?landingpage=selritro&oneid=7&bgcolor=#112233"))
        assertEquals("SearchRecommendActivity", started("duohua://SearchRecommend"))
        assertEquals("PlayDetailActivity", started("duohua://PlayDramaDetail?oneId=7&playOrder=3"))
        assertEquals("", started("duohua://Debug"))
        assertEquals("HotListActivity", started("duohua://HotList"))
        assertNull(started("duohua://Unknown"))
        // A launcher shortcut (App.createShortcut) hands its link over in the "deeplink" extra.
        assertTrue(splash.handleDeepLink(Intent(Intent.ACTION_MAIN).putExtra("deeplink", "duohua://HotList?ref=shortcut_hot")))
        assertEquals("HotListActivity", shadowOf(app).nextStartedActivity?.component?.shortClassName?.substringAfterLast('.'))
    }

    @Test
    fun tabIndexExtraSelectsTheTabAndAnIndexOutsideTheTabsSelectsTheFirst() {
        agreePrivacy()
        fun tabOf(index: Int): Int {
            val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_TAB_INDEX, index)
            val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            return (0..3).single { main.supportFragmentManager.findFragmentByTag("main_tab_$it")?.isVisible == true }
        }
        assertEquals(2, tabOf(2))
        assertEquals(0, tabOf(7))
        assertEquals(0, SettingUtils.getInt("last_main_tab_index", -1))
    }
}
