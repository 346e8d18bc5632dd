package com.torrerex.dependencies.base

import android.app.Application
import android.content.Intent
import android.util.DisplayMetrics
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.dependencies.utils.SourceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeiGuanActivityTest {
    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Utils.init(app)
        MMKV.initialize(app)
        // Settings persist between tests, so the switches each test relies on are unset first.
        SettingUtils.remove("teenager_switch")
        SettingUtils.remove("font_follow_system")
        SettingUtils.remove("font_size_large")
        // App's lifecycle listener keeps SourceUtil's list of open pages, which outlives each test's pages.
        SourceUtil.activities.toList().forEach(SourceUtil::removeActivity)
    }

    private fun open(intent: Intent = Intent()) =
        Robolectric.buildActivity(WeiGuanActivity::class.java, intent).setup()

    @Test
    fun leavingTheOnlyPageOpensItsBackLinkOrElseTheMainPage() {
        // "backpress" holds a link that is opened when this page finishes as the only one.
        val linked = open(Intent().putExtra("backpress", "duohua://Detail?id=7"))
        linked.get().finish()
        assertTrue(linked.get().isFinishing)
        assertEquals("duohua://Detail?id=7", shadowOf(linked.get()).nextStartedActivity.dataString)
        // Destroying the page takes it out of SourceUtil's list, so the next page counts as the
        // only one.
        linked.destroy()

        // This page is left open, so it is the page beneath the next one.
        val lone = open().get()
        lone.finish()
        assertEquals("duohua://Main", shadowOf(lone).nextStartedActivity.dataString)

        // With another page beneath it, the page just closes.
        val second = open().get()
        second.finish()
        assertTrue(second.isFinishing)
        assertNull(shadowOf(second).nextStartedActivity)
    }

    @Test
    fun theLargeFontSettingScalesTextAndDensityBy116() {
        val system = ApplicationProvider.getApplicationContext<Application>().resources.configuration
        // Density follows the stable device density, capped by the current one.
        val stable = minOf(system.densityDpi, DisplayMetrics.DENSITY_DEVICE_STABLE)
        assertTrue(stable > 0)
        // With default settings the font scale stays at 1.
        assertEquals(1f, open().get().resources.configuration.fontScale, 0.001f)

        // The large font applies only when the font does not follow the system.
        SettingUtils.put("font_follow_system", false)
        SettingUtils.put("font_size_large", true)
        val activity = open().get()
        assertEquals(1.16f, activity.resources.configuration.fontScale, 0.001f)
        // Density scales too and is truncated. For example, 160 dpi times 1.16 is 185.6, giving
        // 185.
        assertEquals((stable * 1.16f).toInt(), activity.resources.configuration.densityDpi)
    }
}
