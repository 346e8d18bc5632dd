/*
 * Runs the offline path end to end under Robolectric. setUp reports a validated network and signs
 * in user 501 both in AccountManager and in ServiceRegistry's AccountService. The test opens drama
 * d1001 on episode 3, downloads episode 1 through the play screen's sheet, and waits for the
 * download to finish. Only then does it stop the StandInServer, so everything after that point
 * must come from the device. The started intents are passed by hand from the play activity to the
 * download manager, then to the preview page, and finally into a translucent player.
 */
package com.torrerex.storyline.biz_mainpage.download

import account.AccountService
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.download.bottomsheet.OfflineCachingManager
import app.services.ServiceRegistry
import com.blankj.utilcode.util.GsonUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.download.activity.DownloadManagerActivity
import com.torrerex.storyline.biz_mainpage.download.activity.DownloadPreviewActivity
import res.R
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailTranslucentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.StandInServer
import standin.waitFor

/** An episode chosen in the play screen's download sheet downloads from the stand-in and, reached through the download manager, plays from the drama's download page without it. */
@RunWith(RobolectricTestRunner::class)
class OfflinePlayTest {

    /**
     * The rule launches no activity itself; every activity here is started by the test.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This rule's server is stopped partway through the test, once the episode is on disk.
     */
    @get:Rule
    val standIn = StandInServer()

    @Before
    fun setUp() {
        // Downloads wait for a validated network
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network the VALIDATED capability, which the downloads wait for.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Only userId is set, to 501. tearDown puts back null so other tests start signed out.
        AccountManager.mUserInfo = GsonUtils.fromJson("{\"userId\":501}", UserInfo::class.java)
        // Answers with the same user id, 501, as a string, with no token or promoter, and ignores
        // login-state observers.
        ServiceRegistry.register(AccountService::class.java, object : AccountService {
            override suspend fun getUserId(): String? = "501"
            override suspend fun getPromoterId(): String? = null
            override suspend fun getToken(): String? = null
            override fun observeLoginState(onStateChange: () -> Unit) {}
            override suspend fun logout() {}
        })
    }

    @After
    fun tearDown() {
        AccountManager.mUserInfo = null
    }

    @Test
    fun aDownloadedEpisodePlaysWithTheServerStopped() {
        // Opened on episode 3, so episode 1 is never streamed into the online cache
        PlayDetailActivity.start(app, "d1001", 3)
        // Robolectric does not launch started activities, so the intent queued by start is taken
        // from the application's shadow and built by hand.
        val play = Robolectric.buildActivity(PlayDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { play.playingEpisode != null }
        // The download sheet opens from the play screen's settings panel, over the cards (whose controls hold views of the same ids)
        val screen = play.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as android.view.ViewGroup
        // Index 0 is skipped, so the lookups below only search the overlays. firstNotNullOf throws
        // if no overlay holds the view.
        val overCards = (1 until screen.childCount).map { screen.getChildAt(it) }
        overCards.firstNotNullOf { it.findViewById<android.view.View>(R.id.iv_top_setting) }.performClick()
        overCards.firstNotNullOf { it.findViewById<android.view.View>(R.id.layout_download) }.performClick()
        // getValue throws if no sheet is registered for d1001, so this lookup has to come after
        // the download entry is clicked.
        val sheet = play.episodeMap.getValue("d1001")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("离线缓存")).fetchSemanticsNodes().isNotEmpty() }
        // Picks the first clickable node reading "1", which is the tile for episode 1.
        compose.onAllNodes(hasText("1") and hasClickAction()).onFirst().performClick()
        compose.onNodeWithText("开始下载（1）").performClick()
        // Off Wi-Fi the sheet asks before using mobile data
        compose.onAllNodes(hasText("继续")).fetchSemanticsNodes().firstOrNull()?.let { compose.onNodeWithText("继续").performClick() }
        // Blocks until episode 1 is in the sheet's downloaded set. Stopping the server before this
        // point would break the download.
        waitFor { 1 in sheet.downloaded }
        compose.onNodeWithText("下载管理").performClick()
        // Closes the sheet dialog held by OfflineCachingManager before the server stops and the
        // manager page opens.
        OfflineCachingManager.dismissDialog()
        standIn.server.stop()

        var preview: android.content.Intent? = null
        // Opens the download manager from the intent the play activity started when the manager
        // button was clicked.
        ActivityScenario.launch<DownloadManagerActivity>(shadowOf(play).nextStartedActivity).use { manager ->
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("已下载1集", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("已下载1集", substring = true).performClick()
            // The intent is read inside onActivity and carried out through a var, so the preview
            // page can be launched after this scenario is closed.
            manager.onActivity { preview = shadowOf(it).nextStartedActivity }
        }
        ActivityScenario.launch<DownloadPreviewActivity>(preview).use { page ->
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("第1集")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("第1集").performClick()
            var started: android.content.Intent? = null
            page.onActivity { started = shadowOf(it).nextStartedActivity }
            // The intent started by tapping episode 1 is built into the translucent player, with
            // the server already stopped.
            val offline = Robolectric.buildActivity(PlayDetailTranslucentActivity::class.java, started).setup().get()
            // Playing episode 1, or on to episode 2 once it ended: under load the one-second episode can end before the first check
            waitFor { offline.playingEpisode?.playOrder.let { it == 1 && offline.playingPlayer?.isPlaying == true || it == 2 } }
            // Confirms the offline player is on the downloaded drama and not some other one.
            assertEquals("d1001", offline.playingEpisode?.oneId)
        }
    }
}
