package com.torrerex.storyline.biz_mainpage.fragment

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.telranix.ImmersivePageAdapter
import com.torrerex.storyline.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

// Pending: MainActivity hosts the feed as tab 1 now, but TrendingFragment.onViewCreated (line 480)
// fails with "Cannot add the same observer with different lifecycles" (LiveData.observe).
/** The short-video feed tab: MainActivity's tab 1, its category pager, the recommend page and its cards. */
@RunWith(RobolectricTestRunner::class)
class TrendingFeedTest {

    @get:Rule
    val standIn = StandInServer()

    private fun <T : Any> waitFor(value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun feedTabShowsTheStandInsDramasAndPlaysTheFirst() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_TAB_INDEX, 1)
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            lateinit var main: MainActivity
            scenario.onActivity { main = it }
            val pager = main.supportFragmentManager.findFragmentByTag("main_tab_1") as TrendingViewPagerFragment
            val feed: ImmersivePageAdapter = waitFor {
                pager.getCurrentFragment()?.getFeedAdapter()?.takeIf { it.dataList.isNotEmpty() }
            }
            assertEquals(standIn.server.dramas.map { it.title }, feed.dataList.map { it.title })
            waitFor { feed.currentHolder?.takeIf { it.getPlayer()?.isPlaying == true } }
            assertEquals(standIn.server.dramas[0].oneId, feed.currentHolder!!.shortVideoVO!!.oneId)
        }
    }
}
