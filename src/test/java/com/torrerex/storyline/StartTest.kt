package com.torrerex.storyline

import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import app.analytics.MineFragment
import app.res.Strings
import androidx.core.view.allViews
import com.torrerex.storyline.biz_mainpage.mine.setting.SettingActivity
import androidx.test.core.app.ApplicationProvider
import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.dependencies.utils.SettingUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import standin.StandInServer
import java.io.File
import java.util.concurrent.TimeUnit

/** The start from the launcher: App, the splash, the privacy gate, its branches and the main page's tabs. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val standIn = StandInServer()

    private val app get() = ApplicationProvider.getApplicationContext<App>()

    /** Consent, the teen and debug switches live in app singletons that outlast the test's Application. */
    @After
    fun forgetConsentAndTeenMode() = runBlocking<Unit> {
        // Reset here because these settings outlast the test's Application.
        SettingUtils.put("teenager_switch", false)
        SettingUtils.put("de_it_switch", false)
        PrivacyUtil.revokeAgree()
    }

    /**
     * The short class name of the next started activity, which taking it consumes. Null if none.
     */
    private fun nextStarted(): String? = shadowOf(app).nextStartedActivity?.component?.className?.substringAfterLast('.')

    @Test
    fun launcherStartReachesMainActivityWithItsFirstTab() {
        PrivacyUtil.agree()
        // The last activity reached from the launcher must be MainActivity.
        val main = StartApp.run("", null).last() as MainActivity
        // Tab 0 is the one shown after a launcher start.
        assertTrue(main.supportFragmentManager.findFragmentByTag("main_tab_0")!!.isVisible)
        // App's launcher shortcuts, the uninstall one while its switch is on (by default)
        assertEquals(6, app.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts.size)
    }

    @Test
    fun appStartAfterConsentFetchesTheConfigOpensTheSessionAndPreloadsTheHomeTab() {
        PrivacyUtil.agree()
        // The home tab is stored as the last used one, so its data is what gets preloaded.
        SettingUtils.put("last_main_tab_index", 0)
        // Runs App's start again, now with consent already given.
        app.onCreate() // the next process start, now with consent
        val wanted = mutableSetOf("/drama/config/indexV2", "/drama/session/create", "/drama/home/communityV2")
        val until = System.currentTimeMillis() + 20_000
        // Requests may come in any order. Each one seen is struck off until none is wanted or 20 s
        // pass.
        while (wanted.isNotEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            // The query string is cut so that only the path is compared.
            standIn.server.server.takeRequest(100, TimeUnit.MILLISECONDS)?.let { wanted.remove(it.path!!.substringBefore('?')) }
        }
        // Comparing to an empty set names the requests that never came.
        assertEquals(emptySet<String>(), wanted)
    }

    @Test
    fun withoutConsentThePrivacyScreenComesFirstAndAgreeingGoesOnWithTheLink() {
        // With maxSteps = 2 the run covers the splash, then the privacy screen, which waits for
        // consent.
        val privacy = StartApp.run("duohua://HotList?ref=x", null, maxSteps = 2).last() as PrivacyActivity
        privacy.agree()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        // The link survives the privacy screen into the next splash start.
        assertEquals(Uri.parse("duohua://HotList?ref=x"), next.data)
        assertTrue(PrivacyUtil.isPrivacyAgree())
        // A launcher shortcut's link, its "deeplink" extra, goes on too.
        runBlocking { PrivacyUtil.revokeAgree() }
        (StartApp.run("", null, maxSteps = 2, shortcut = "hotShortcut").last() as PrivacyActivity).agree()
        // The shortcut's link comes back as the intent's data.
        assertEquals(Uri.parse("duohua://HotList?ref=shortcut_hot"), shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun teenagerSwitchOpensTeenMode() {
        PrivacyUtil.agree()
        // Turned on before the start, so the splash reads it.
        SettingUtils.put("teenager_switch", true)
        val reached = StartApp.run("", null, maxSteps = 2).map { it.javaClass.simpleName }
        assertEquals(listOf("SplashActivity", "TeenModeActivity"), reached)
    }

    @Test
    fun eachDeepLinkHostStartsItsScreen() {
        // Built but not set up: only handleDeepLink is used, without the activity lifecycle.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).get()
        // Null when the host is not handled, and empty when it is handled but nothing was started.
        fun started(link: String): String? =
            if (splash.handleDeepLink(Intent(Intent.ACTION_VIEW, Uri.parse(link)))) nextStarted() ?: "" else null
        assertEquals("SearchResultActivity", started("duohua://SearchResult?=k"))
        assertEquals("MainActivity", started("duohua://Main?tab=1"))
        assertEquals("ShortPlayCommentsActivity", started("duohua://Main?landingpage=selritro&oneid=7&bgcolor=#112233"))
        assertEquals("SearchRecommendActivity", started("duohua://SearchRecommend"))
        assertEquals("PlayDetailActivity", started("duohua://PlayDramaDetail?oneId=7&playOrder=3"))
        // With the debug switch off, the Debug host is handled but opens nothing.
        assertEquals("", started("duohua://Debug"))
        // With the debug switch on (each splash reads it once) the Debug host opens the debug page.
        SettingUtils.put("de_it_switch", true)
        // A new splash is needed, since the first one read the switch while it was off.
        assertTrue(Robolectric.buildActivity(SplashActivity::class.java).get().handleDeepLink(Intent(Intent.ACTION_VIEW, Uri.parse("duohua://Debug"))))
        assertEquals("DebugActivity", nextStarted())
        assertEquals("HotListActivity", started("duohua://HotList"))
        assertEquals("UninstallRetainActivity", started("duohua://UnInstall"))
        assertEquals("SettingActivity", started("duohua://Setting"))
        // An unknown host is not handled at all.
        assertNull(started("duohua://Unknown?tab=1"))
        // A launcher shortcut (App.createShortcut) hands its link over in the "deeplink" extra.
        assertTrue(splash.handleDeepLink(Intent(Intent.ACTION_MAIN).putExtra("deeplink", "duohua://HotList?ref=shortcut_hot")))
        assertEquals("HotListActivity", nextStarted())
    }

    @Test
    fun eachLauncherShortcutOpensItsScreen() {
        PrivacyUtil.agree()
        // Paused so that animations advance only with the clock.
        ShadowChoreographer.setPaused(true)
        // A cache file that the clear-cache shortcut must delete.
        File(app.cacheDir, "poster.png").writeBytes(ByteArray(1024))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).get()
        val opened = app.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts.associate {
            // Every shortcut intent is handled. The activity each one starts is recorded under its
            // id.
            assertTrue(splash.handleDeepLink(it.intent!!))
            it.id to shadowOf(app).nextStartedActivity
        }
        fun screen(id: String) = opened[id]!!.component!!.className.substringAfterLast('.')
        assertEquals("UninstallRetainActivity", screen("unInstallShortcut"))
        assertEquals("HotListActivity", screen("hotShortcut"))
        // The clear-cache shortcut clears the cache with its toast.
        val setting = Robolectric.buildActivity(SettingActivity::class.java, opened["clearShortcut"]).setup().get()
        // The cache is already gone once the page is set up, with no click.
        assertFalse(File(app.cacheDir, "poster.png").exists())
        assertTrue(setting.window.decorView.allViews.any { (it as? TextView)?.text == app.getString(Strings.clear_cache_success) })
        // Finished before MainActivity is built below.
        setting.finish()
        for ((id, tab) in mapOf("continueShortcut" to 1, "collectShortcut" to 2)) {
            assertEquals("MainActivity", screen(id))
            // -1 marks a missing tab extra.
            assertEquals(tab, opened[id]!!.getIntExtra(MainActivity.EXTRA_TAB_INDEX, -1))
        }
        // History: the Mine tab, on its history sub-tab.
        val main = Robolectric.buildActivity(MainActivity::class.java, opened["historyShortcut"]).setup().get()
        // The tag main_tab_3 is the Mine tab.
        val mine = main.supportFragmentManager.findFragmentByTag("main_tab_3") as MineFragment
        assertFalse(mine.isHidden)
        // Sub-tab 0 is the history sub-tab.
        assertEquals(0, mine.selectedSubTab.intValue)
    }

    @Test
    fun tabIndexExtraSelectsTheTabAndAnIndexOutsideTheTabsSelectsTheFirst() {
        ShadowChoreographer.setPaused(true) // the library tab's loading spinner runs only as the clock does
        fun tabOf(index: Int): Int {
            val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_TAB_INDEX, index)
            val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            // Exactly one of the four tabs is shown.
            return (0..3).single { main.supportFragmentManager.findFragmentByTag("main_tab_$it")?.isHidden == false }
        }
        assertEquals(2, tabOf(2))
        // 7 lies outside 0..3, so the first tab is chosen.
        assertEquals(0, tabOf(7))
        // The fallback is also stored as the last tab index.
        assertEquals(0, SettingUtils.getInt("last_main_tab_index", -1))
    }
}
