package com.torrerex.storyline.biz_mainpage.trending

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import app.repository.VideoDetailCacheManager
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.main.entity.EventComment
import com.torrerex.storyline.biz_mainpage.trending.view.PlaySettingLayout
import org.greenrobot.eventbus.EventBus
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import res.R
import standin.StandInServer
import standin.waitFor

/** What the play screen keeps of a viewing (the episode left, for the next opening; an episode's new comment count in the drama's cached pages) and the HDR switch on the playing picture. */
@RunWith(RobolectricTestRunner::class)
class PlayDetailRecordTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun started() = Robolectric.buildActivity(PlayDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup()

    @Test
    fun theDramaOpenedWithoutAnEpisodeResumesOnTheOneLastLeft() {
        PlayDetailActivity.start(app, "d1001", 3)
        val first = started()
        // The third episode plays to its end and the card moves on: the third is kept as the one left
        waitFor { first.get().playingEpisode?.playOrder == 4 }
        first.pause().stop().destroy()

        PlayDetailActivity.startPlayDetail(app, "d1001")
        val again = started().get()
        waitFor { again.playingEpisode?.playOrder == 3 && again.playingPlayer?.isPlaying == true }
    }

    @Test
    fun turningHdrOffTakesTheEnhancementOffThePlayingPicture() {
        SettingUtils.put("is_hdr_mode_new", true)
        PlayDetailActivity.start(app, "d1001", 1)
        val activity = started().get()
        waitFor { activity.playingPlayer?.isPlaying == true }
        val card = activity.playerController!!.currentHolder!!
        activity.findViewById<View>(R.id.iv_top_setting)!!.performClick()
        val panel = generateSequence(listOf<View>(activity.window.decorView)) { views ->
            views.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null }
        }.flatten().filterIsInstance<PlaySettingLayout>().first()
        panel.binding.hdrSwitch.performClick()
        waitFor { card.selfColor.selfOffset <= 0f }
    }

    @Test
    fun aNewCommentCountReachesBothCachedPagesOfTheDrama() {
        PlayDetailActivity.start(app, "d1001", 1)
        val activity = started().get()
        val keys = listOf(VideoDetailCacheManager.buildCacheKey("d1001", 1, 3, false), VideoDetailCacheManager.buildCacheKey("d1001", 2, 10, true))
        waitFor { activity.playingPlayer?.isPlaying == true && keys.all { VideoDetailCacheManager.getCachedData(it) != null } }
        val episodeId = VideoDetailCacheManager.getCachedData(keys[1])!!.list!!.first().episodeOneId
        EventBus.getDefault().post(EventComment("d1001", episodeId, 77))
        waitFor { keys.all { k -> VideoDetailCacheManager.getCachedData(k)!!.list!!.first { it.episodeOneId == episodeId }.commentCount == 77 } }
    }
}
