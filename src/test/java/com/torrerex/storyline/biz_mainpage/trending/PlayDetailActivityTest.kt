package com.torrerex.storyline.biz_mainpage.trending

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AppServerStandIn
import java.time.Duration

/** The play screen opened for a stand-in drama through its own start. */
@RunWith(RobolectricTestRunner::class)
class PlayDetailActivityTest {

    private lateinit var server: AppServerStandIn
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        Utils.init(app)
        MMKV.initialize(app)
        SettingUtils.put("proxy", true)
        AccountManager.mUserInfo = null
        AccountManager.mIsLogin = null
        AccountManager.initialize(app)
        runBlocking { AccountManager.mRepository.clearLocalUser() }
        server = AppServerStandIn().start()
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun openedDramaPlaysTheChosenEpisode() {
        PlayDetailActivity.start(app, "d1001", 3)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(PlayDetailActivity::class.java, intent).setup().get()
        waitFor { activity.playingEpisode != null }
        assertEquals(8, activity.episodeList.size)
        assertEquals(3, activity.playingEpisode?.playOrder)
        println("player=" + activity.playingPlayer + " playing=" + activity.playingPlayer?.isPlaying)
    }
}
