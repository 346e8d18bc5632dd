package com.torrerex.storyline.biz_mainpage.trending

import standin.first
import standin.tapCompose
import android.app.Application
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.repository.VideoDetailCacheManager
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.main.entity.EventComment
import com.torrerex.storyline.biz_mainpage.trending.view.PlaySettingLayout
import org.greenrobot.eventbus.EventBus
import android.os.Bundle
import app.collect.CollectAndHistoryManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog
import shortvideo.ShortVideoRepository
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import res.R
import standin.StandInServer
import standin.waitFor

/** What the play screen keeps of a viewing (each episode left, locally and on the server, for the next opening; an episode's new comment count in the drama's cached pages) and the HDR switch on the playing picture. */
@RunWith(RobolectricTestRunner::class)
class PlayDetailRecordTest {
    /**
     * Signed out by default; the first test signs in by itself so that its history also reaches
     * the server.
     */
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Takes the start that the last start call queued on the application, so each start call must
     * be followed by exactly one started().
     */
    private fun started() = Robolectric.buildActivity(PlayDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup()

    @Test
    fun eachEpisodeLeftIsRecordedAndUploadedAndTheDramaReopensOnTheLastOne() {
        // The history is only listed by the server for a signed-in user, which the upload check
        // below needs.
        standIn.signIn("13800000001")
        // Opened as the home tab opens a drama: no episode, the first plays and the next follow on their own
        val opened = { PlayDetailActivity.startActivity(app, Bundle().apply { putString("media_one_id", "d1003") }); started() }
        val first = opened()
        val screen = first.get()
        // Waiting for episode 2 proves that episode 1 was left by ending on its own, which is why
        // it is among the kept keys.
        waitFor { screen.playingEpisode?.playOrder == 2 && screen.playingPlayer?.isPlaying == true }
        // Held at 300 ms, so that the one-second episode can't end before the choice: the episodes sheet's fourth, paused at half of it; back
        screen.playingPlayer!!.apply { pause(); seekTo(300) }
        screen.playerController!!.currentHolder!!.controllerView.binding.layoutEnterEpisodes.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.tapCompose("4") == true }
        waitFor { screen.playingEpisode?.playOrder == 4 && screen.playingPlayer?.isPlaying == true }
        screen.playingPlayer!!.apply { pause(); seekTo(500) }
        // Finishing and running the lifecycle down to destroy is what records episode 4 held at
        // 500 ms.
        screen.finish()
        first.pause().stop().destroy()
        waitFor { runBlocking { CollectAndHistoryManager.getHistory("d1003") } == (4 to 500) }
        // Each episode left is kept with where it stopped
        val kept = runBlocking { CollectAndHistoryManager.loadPlayHistory("d1003") }!!.positionMap
        // Episode 3 never played, so it is not kept; episode 1 is, though it ended by itself.
        assertEquals(listOf(1, 2, 4), kept.keys.sorted())
        // Episode 2 keeps the 300 ms it was held at when the sheet was opened.
        assertEquals(300L, kept[2])

        // Uploaded as the Mine tab does before it lists the history (again until the fourth is there: its pending upload is written just after the local row)
        waitFor { runBlocking { CollectAndHistoryManager.syncData(); ShortVideoRepository().loadHistory(1, 20) }.single { it.oneId == "d1003" }.recommendEpisodeNumber == 4 }
        // Opened again with no episode named: it must resume on 4, the last one left.
        val again = opened().get()
        waitFor { again.playingEpisode?.playOrder == 4 && again.playingPlayer?.isPlaying == true }
    }

    @Test
    fun turningHdrOffTakesTheEnhancementOffThePlayingPicture() {
        // HDR starts on, so the tap below turns it off.
        SettingUtils.put("is_hdr_mode_new", true)
        PlayDetailActivity.start(app, "d1001", 1)
        val activity = started().get()
        waitFor { activity.playingPlayer?.isPlaying == true }
        val card = activity.playerController!!.currentHolder!!
        activity.findViewById<View>(R.id.iv_top_setting)!!.performClick()
        val panel = activity.window.decorView.first<PlaySettingLayout>()
        panel.binding.hdrSwitch.performClick()
        // Off shows as the card's colour offset at or below zero.
        waitFor { card.selfColor.selfOffset <= 0f }
    }

    @Test
    fun aNewCommentCountReachesBothCachedPagesOfTheDrama() {
        PlayDetailActivity.start(app, "d1001", 1)
        val activity = started().get()
        // Two cached pages of the same drama under different arguments; both must be filled before
        // the event, or there is nothing to update.
        val keys = listOf(VideoDetailCacheManager.buildCacheKey("d1001", 1, 3, false), VideoDetailCacheManager.buildCacheKey("d1001", 2, 10, true))
        waitFor { activity.playingPlayer?.isPlaying == true && keys.all { VideoDetailCacheManager.getCachedData(it) != null } }
        // Taken from the second page; the check below also requires it in the first page.
        val episodeId = VideoDetailCacheManager.getCachedData(keys[1])!!.list!!.first().episodeOneId
        // Any count works; 77 only has to differ from the cached one.
        EventBus.getDefault().post(EventComment("d1001", episodeId, 77))
        waitFor { keys.all { k -> VideoDetailCacheManager.getCachedData(k)!!.list!!.first { it.episodeOneId == episodeId }.commentCount == 77 } }
    }
}
