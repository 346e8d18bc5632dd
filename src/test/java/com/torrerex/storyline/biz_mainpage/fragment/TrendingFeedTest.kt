package com.torrerex.storyline.biz_mainpage.fragment

import standin.first
import standin.tapCompose
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.graphics.Bitmap
import androidx.compose.ui.node.RootForTest
import androidx.core.view.drawToBitmap
import androidx.viewpager2.widget.ViewPager2
import com.torrerex.storyline.base_data.main.entity.ImmersiveCategory
import org.robolectric.annotation.GraphicsMode
import java.io.File
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.torrerex.storyline.biz_mainpage.trending.view.PlaySettingLayout
import org.robolectric.shadows.ShadowDialog
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.telranix.ImmersivePageAdapter
import com.torrerex.storyline.MainActivity
import app.config.RemoteConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrendingFeedTest {

    @get:Rule
    val standIn = StandInServer()

    /**
     * Polls until value is non-null. Each round idles the main looper 100 ms of Robolectric time
     * and sleeps 20 ms of real time so background work can progress. Fails after 20 real seconds.
     */
    private fun <T : Any> waitFor(value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Opens the main screen on the feed tab and hands its activity and the tab's pager to [block]. */
    private fun onFeedTab(block: (MainActivity, TrendingViewPagerFragment) -> Any?) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Tab index 1 is the feed, whose fragment the activity adds under the tag "main_tab_1".
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_TAB_INDEX, 1)
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            lateinit var main: MainActivity
            // onActivity runs on the main thread before returning, so main is set before block
            // runs.
            scenario.onActivity { main = it }
            block(main, main.supportFragmentManager.findFragmentByTag("main_tab_1") as TrendingViewPagerFragment)
        }
    }

    @Test
    fun feedTabShowsTheStandInsDramasAndPlaysTheFirst() {
        onFeedTab { _, pager ->
            val feed: ImmersivePageAdapter = waitFor {
                // The adapter exists before its data arrives, so an empty list keeps waitFor
                // polling.
                pager.getCurrentFragment()?.getFeedAdapter()?.takeIf { it.dataList.isNotEmpty() }
            }
            assertEquals(standIn.server.dramas.map { it.title }, feed.dataList.map { it.title })
            // Read in the same step as the playing state: a one-second episode may have moved on by the next
            val playing = waitFor { feed.currentHolder?.takeIf { it.getPlayer()?.isPlaying == true }?.shortVideoVO?.oneId }
            assertEquals(standIn.server.dramas[0].oneId, playing)
        }
    }

    @Test
    fun anotherTabOverTheFeedPausesItsCard() {
        onFeedTab { main, pager ->
            val feed: ImmersivePageAdapter = waitFor {
                pager.getCurrentFragment()?.getFeedAdapter()?.takeIf { it.currentHolder?.getPlayer()?.isPlaying == true }
            }
            val shown = feed.currentHolder!!.shortVideoVO!!.oneId
            // A feed playing on behind the Mine tab moved on and took the players of a play screen opened from there
            main.findViewById<View>(res.R.id.tab_mine)!!.performClick()
            // That is 30 × 100 ms = 3 s of looper time, enough for a card that kept playing to
            // move on.
            repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
            assertEquals(shown, feed.currentHolder?.shortVideoVO?.oneId)
            assertFalse(feed.currentHolder?.getPlayer()?.isPlaying == true)
        }
    }

    @Test
    fun aDramaMarkedNotInterestedInTheLongPressPanelLeavesTheFeed() {
        // The config that the app fetches at its start gives the panel its reasons
        RemoteConfigManager.fetchRemoteConfig()
        waitFor { RemoteConfigManager.getPlayDislikeConfig() }
        onFeedTab { _, pager ->
            val feed: ImmersivePageAdapter = waitFor {
                pager.getCurrentFragment()?.getFeedAdapter()?.takeIf { it.dataList.isNotEmpty() }
            }
            waitFor { feed.currentHolder?.takeIf { it.getPlayer()?.isPlaying == true } }
            // A long press in the middle of the card opens its play panel
            val gestures = feed.currentHolder!!.getControllerView().binding.gestureView
            val shown = feed.currentHolder!!.shortVideoVO!!.oneId
            val t = SystemClock.uptimeMillis()
            // Only ACTION_DOWN is sent. With no UP, the second of idling below lets the press
            // count as a long press.
            gestures.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, gestures.width / 2f, gestures.height / 2f, 0))
            repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
            // This is a breadth-first walk of the dialog's content. Each generated level holds the
            // children of the previous one, and the walk ends at the first empty level.
            val panel = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content).let { generateSequence(listOf(it)) { views ->
                views.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null }
            }.flatten().filterIsInstance<PlaySettingLayout>().first() }
            panel.binding.notInterested.performClick()
            // The not-interested tap opens another dialog, which is now the latest.
            val sheet = ShadowDialog.getLatestDialog().window!!.decorView
            // tapCompose returns false until the text is on screen. takeIf turns false into null
            // so that waitFor keeps polling.
            waitFor { sheet.tapCompose("Seen it").takeIf { it } }
            waitFor { sheet.tapCompose("提交").takeIf { it } }
            waitFor { feed.dataList.takeIf { list -> list.none { it.oneId == shown } } }
        }
    }

    @Test
    fun aTapOnATopTabAtItsPlaceTurnsThePagerToItsCategory() {
        onFeedTab { main, pager ->
            waitFor { pager.getCurrentFragment()?.getFeedAdapter()?.takeIf { it.dataList.isNotEmpty() } }
            val window = main.window.decorView
            // The screenshot is written to target/shots/trending-tab.png; nothing asserts on it.
            File("target/shots").apply { mkdirs() }.resolve("trending-tab.png").outputStream().use {
                window.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            // The tab 漫剧 of the bar at the top, tapped where it is drawn
            val bar = pager.requireView().findViewById<View>(res.R.id.compose_top_tab_bar)!!
            // Text is a list of annotated strings, so the parts are joined before comparing.
            val tab = bar.first<RootForTest>().semanticsOwner.getAllSemanticsNodes(true).first { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } == "漫剧"
            }.boundsInWindow
            // beside the search icon (the bar's own, not a page's)
            val search = (pager.requireView() as ViewGroup).let { bar -> (0 until bar.childCount).map(bar::getChildAt) }.first { it.id == res.R.id.iv_search }
            val searchTop = IntArray(2).also { search.getLocationInWindow(it) }[1]
            // The tab's centre must lie within the search icon's vertical span in window
            // coordinates.
            assertTrue(tab.center.y.toInt() in searchTop..searchTop + search.height)
            val t = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                // Down and up are dispatched to the window at the tab's drawn centre, so the tap
                // reaches whatever is drawn there.
                window.dispatchTouchEvent(MotionEvent.obtain(t, t, it, tab.center.x, tab.center.y, 0))
            }
            val pages = pager.requireView().findViewById<ViewPager2>(res.R.id.vp_immersive)!!
            // The page index itself can be 0, so takeIf on the category keeps waitFor polling
            // until the pager shows ANIME.
            waitFor { pages.currentItem.takeIf { ImmersiveCategory.ORDERED[it] == ImmersiveCategory.ANIME } }
        }
    }
}
