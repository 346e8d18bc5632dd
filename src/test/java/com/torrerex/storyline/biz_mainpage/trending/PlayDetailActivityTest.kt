package com.torrerex.storyline.biz_mainpage.trending

import standin.first
import standin.findText
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import app.drama.api.DramaApi
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.CollectGetReqData
import com.torrerex.storyline.biz_mainpage.trending.detail.DramaDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.view.ShareLayout
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.view.drawToBitmap
import java.io.File
import org.robolectric.annotation.GraphicsMode
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.greenrobot.eventbus.EventBus
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.BackgroundPlayHelper
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import android.content.pm.ActivityInfo
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import com.torrerex.storyline.biz_mainpage.trending.pip.EventPipClose
import com.torrerex.storyline.biz_mainpage.trending.pip.PipManager
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import app.autooff.SleepTimer
import app.device.AppHelper
import app.config.RemoteConfigManager
import res.R
import standin.StandInServer
import standin.waitFor

/** The play screen opened through its own start for the stand-in's dramas, whose episodes last a second each. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayDetailActivityTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun open(oneId: String, playOrder: Int): PlayDetailActivity {
        PlayDetailActivity.start(app, oneId, playOrder)
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(PlayDetailActivity::class.java, intent).setup().get()
    }

    /** The controls of the playing card (the pages may lay out more than one card). */
    private val PlayDetailActivity.controls get() = playerController!!.currentHolder!!.controllerView.binding

    /** The screen's own view with this id, outside the cards (whose controls hold views of the same ids). */
    private fun PlayDetailActivity.screenView(id: Int): View = generateSequence(listOf<View>(window.decorView)) { views ->
        views.flatMap { v -> if (v is ViewGroup && v !is RecyclerView) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null }
    }.flatten().first { it.id == id }

    /** Whether a Compose text under this view holds the given words. */
    private fun View.showsText(text: String): Boolean = when (this) {
        is RootForTest -> semanticsOwner.getAllSemanticsNodes(false).any { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { text in it.text } == true
        }
        is ViewGroup -> (0 until childCount).any { getChildAt(it).showsText(text) }
        else -> false
    }

    /** A finger's tap at the middle of [v]'s place in its window: whatever lies on top there gets it. */
    private fun tapAt(v: View) {
        // Window coordinates are sent to the root view, so a dialog or overlay on top takes the
        // tap. Down and up share one time, which makes this a tap and not a press.
        val xy = IntArray(2).also { v.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, xy[0] + v.width / 2f, xy[1] + v.height / 2f, 0))
        }
    }

    /** Writes what [v]'s window shows to target/shots (under @GraphicsMode(NATIVE)). */
    private fun shot(v: View, name: String) = File("target/shots").apply { mkdirs() }.resolve("$name.png")
        .outputStream().use { v.rootView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }

    /** The cards' click throttle holds times of an earlier test's clock, which each test starts again. */
    @Before
    fun freeTheCardsClickThrottle() = AppHelper.markKeyDelayed("video_detail", 0)

    @Test
    fun theCommentEntryOpensThePlayingEpisodesComments() {
        val activity = open("d1001", 1)
        waitFor { activity.playingEpisode?.playOrder == 1 }
        shot(activity.window.decorView, "play-portrait")
        tapAt(activity.controls.btnComment)
        // The panel heads the playing episode's comments with their count
        val heading = "评论 ${activity.playingEpisode!!.commentCount}"
        waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.showsText(heading) == true }
    }

    @Test
    fun chosenEpisodePlaysAtTheChosenSpeedAndTheNextFollowsOnCompletion() {
        val activity = open("d1001", 3)
        waitFor { activity.playingEpisode?.playOrder == 3 && activity.playingPlayer?.isPlaying == true }
        // The first three episodes come first, then all eight
        waitFor { activity.episodeList.size == 8 }
        assertEquals((1..8).toList(), activity.episodeList.map { it.playOrder })

        // The speed is chosen in the settings panel that the top bar's button opens
        activity.screenView(R.id.iv_top_setting).performClick()
        activity.screenView(R.id.tv_ratio_2).performClick()
        // The 2x choice in the panel must reach the player at once.
        assertEquals(2.0f, activity.playingPlayer!!.playSpeed)
        // The card's seek bar follows the episode's position
        val seek = activity.controls.seekbar
        // Progress above zero shows the bar follows a player that has moved on.
        waitFor { seek.progress > 0 }

        waitFor { activity.playingEpisode?.playOrder == 4 && activity.playingPlayer?.isPlaying == true }
        // The chosen speed carries over to the next episode.
        assertEquals(2.0f, activity.playingPlayer!!.playSpeed)
    }

    @Test
    fun sleepTimerSetInTheSettingsPanelStopsPlaybackWhenItsTimeIsUp() {
        val activity = open("d1001", 1)
        waitFor { activity.playingPlayer?.isPlaying == true }
        activity.screenView(R.id.iv_top_setting).performClick()
        activity.screenView(R.id.layout_timing_close).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The time left runs out
        SleepTimer.startTimer(0)
        assertFalse(activity.playingPlayer!!.isPlaying)
    }

    @Test
    fun dramaLinkOpensTheTranslucentPlayScreenOnTheLinkedEpisode() {
        val link = Intent(app, PlayDetailTranslucentActivity::class.java).setData(Uri.parse("duohua://PlayDramaDetail?oneId=d1003&playOrder=5&ref=push"))
        val activity = Robolectric.buildActivity(PlayDetailTranslucentActivity::class.java, link).setup().get()
        // The fifth episode is not among the first three that come, so it plays once all have come
        waitFor { activity.playingEpisode?.playOrder == 5 && activity.playingPlayer?.isPlaying == true }
        assertEquals("d1003", activity.playingEpisode?.oneId)
    }

    @Test
    fun withBackgroundPlayOnTheLeavingScreenHandsItsPlayingEpisodeToThePlaybackService() {
        SettingUtils.put("is_playback_mode", true)
        PlayDetailActivity.start(app, "d1004", 1)
        val screen = Robolectric.buildActivity(PlayDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        BackgroundPlayHelper.register(screen.get()) // as SplashActivity does
        waitFor { screen.get().playingPlayer?.isPlaying == true }

        // Stopping with background play on requests the service and leaves the player running.
        screen.pause().stop()
        assertTrue(PlayBackService.isStartRequested())
        // nextStartedService takes the start out of the shadow's queue.
        assertEquals(PlayBackService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertTrue(screen.get().playingPlayer!!.isPlaying)

        // Coming back clears the request.
        screen.start()
        assertFalse(PlayBackService.isStartRequested())
    }

    /** Plays d1004's first episode with the small-window setting on and the overlay allowed, then leaves the screen. */
    private fun leaveWithTheSmallWindowOn() = run {
        SettingUtils.put("is_pip_mode", true)
        // Allowed here because the small window needs the overlay permission.
        ShadowSettings.setCanDrawOverlays(true)
        PlayDetailActivity.start(app, "d1004", 1)
        val screen = Robolectric.buildActivity(PlayDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitFor { screen.get().playingPlayer?.isPlaying == true }
        screen.pause().stop()
    }

    @Test
    fun withTheSmallWindowOnTheLeavingScreenPlaysOnInPipServiceUntilItComesBack() {
        val screen = leaveWithTheSmallWindowOn()
        assertTrue(PipService.isRunning())
        assertEquals(PipService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // The same player object is handed over, not a new one.
        assertSame(screen.get().playingPlayer, PipManager.player)
        assertTrue(screen.get().playingPlayer!!.isPlaying)

        // restart runs the return path: onRestart and then onStart.
        screen.restart()
        assertFalse(PipService.isRunning())
    }

    @Test
    fun lockedEpisodeShowsTheUnlockPageAndDoesNotPlay() {
        // The stand-in's second drama locks its episodes after the second for an unpaid viewer
        val activity = open("d1002", 2)
        waitFor { activity.playingEpisode?.playOrder == 2 && activity.playingPlayer?.isPlaying == true }
        // Its completion moves on to the third episode's card, which has no player
        waitFor { activity.playerController?.currentHolder?.currentEpisode?.playOrder == 3 }
        // A locked card has neither a player nor a playing episode.
        assertNull(activity.playingPlayer)
        assertNull(activity.playingEpisode)
        // Index 2 is the third episode, since the list is ordered by play order from 1.
        assertEquals(PlayDetailActivity.PAY_LOCKED, activity.episodeList[2].payStatus)
    }

    @Test
    fun campaignCountdownShowsForASignedInViewerWhoHasNotVotedAndRunsWhileTheEpisodePlays() {
        var fetched = false
        RemoteConfigManager.fetchRemoteConfig { fetched = true }
        // The config must be fetched and the flag on before the screen opens.
        waitFor { fetched && RemoteConfigManager.isTelraNixActivityEnabled }
        standIn.signIn("13800000001")
        val activity = open("d1001", 1)
        // The stand-in has no vote of this viewer on the drama: the countdown shows and runs down
        val time = { activity.findViewById<TextView>(R.id.campaign_countdown_time)?.text?.toString() }
        waitFor { time() == "00:58" }
    }

    @Test
    fun closingTheSmallWindowEndsTheFloatingPlay() {
        val screen = leaveWithTheSmallWindowOn()
        assertTrue(screen.get().playingPlayer!!.isPlaying)

        // What PipService's close button posts
        EventBus.getDefault().post(EventPipClose())
        // Checked straight after the post, with no wait.
        assertFalse(screen.get().playingPlayer!!.isPlaying)
    }

    /** Taps the first clickable Compose node whose merged texts are exactly [text] (or any), in a Compose root showing [under]. */
    private fun View.tapCompose(text: String?, under: String = text!!): Boolean = when (this) {
        is RootForTest -> showsText(under) && semanticsOwner.getAllSemanticsNodes(true).firstOrNull { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null &&
                (text == null || node.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } == text)
        }?.config?.get(SemanticsActions.OnClick)?.action?.invoke() == true
        is ViewGroup -> (0 until childCount).any { getChildAt(it).tapCompose(text, under) }
        else -> false
    }

    @Test
    fun anEpisodeChosenInTheDramaSheetPlays() {
        val activity = open("d1001", 1)
        waitFor { activity.playingPlayer?.isPlaying == true && activity.episodeList.size == 8 }
        // The episodes line 选集·全 N 集
        tapAt(activity.controls.tvEpisodeNum)
        // The exact match on "6" keeps labels such as "16" from matching.
        waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.tapCompose("6") == true }
        waitFor { activity.playingEpisode?.playOrder == 6 && activity.playingPlayer?.isPlaying == true }
        // Choosing an episode closes the sheet.
        assertFalse(activity.episodeSheet!!.isShowing())
    }

    @Test
    fun theCollectButtonCollectsThePlayingDramaOnTheServer() {
        standIn.signIn("13800000002")
        val activity = open("d1001", 1)
        waitFor { activity.playingPlayer?.isPlaying == true }
        tapAt(activity.controls.btnCollect)
        val api = RetrofitClient.retrofit.create(DramaApi::class.java)
        // Needs the sign-in above; mUserInfo is dereferenced.
        val request = CollectGetReqData(1, 20, AccountManager.mUserInfo!!.userId!!, "")
        // Empty or null data is retried until the collection shows the drama.
        waitFor { runBlocking { api.getCollect(request).data.orEmpty().any { it.shortVideoOneId == "d1001" } } }
    }

    @Test
    fun theShareSheetCopiesThePlayingEpisodesLink() {
        val activity = open("d1001", 2)
        waitFor { activity.playingEpisode?.playOrder == 2 }
        val link = activity.playingEpisode!!.h5ShareUrl
        tapAt(activity.controls.btnShare)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView.first<ShareLayout>()
        // tapAt aims at half the height, so the sheet has to be laid out first.
        waitFor { sheet.binding.ivLink.height > 0 }
        shot(sheet, "share-sheet")
        tapAt(sheet.binding.ivLink)
        // Runs the work the tap posted before the clipboard is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The drama's share text, then the link, once
        assertEquals("Watch Harbor Lights: $link", clip.getItemAt(0).text.toString())
    }

    @Test
    fun theFullScreenButtonOfAWideEpisodeOpensTheLandscapeControls() {
        // The stand-in's third drama has wide episodes, which alone get the full-screen button
        PlayDetailActivity.start(app, "d1003", 1)
        val screen = Robolectric.buildActivity(PlayDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val activity = screen.get()
        waitFor { activity.playingPlayer?.isPlaying == true && activity.controls.btnStartPlay.isShown }
        tapAt(activity.controls.btnStartPlay)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Only asked for here; Robolectric does not turn the device, so the turn is applied next.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        // The phone turns as asked
        RuntimeEnvironment.setQualifiers("+land")
        screen.configurationChange()
        val landscape = activity.playerController!!.currentHolder!!.horizontalController!!
        // Width above height confirms that the landscape layout is in place.
        waitFor { landscape.isShown && landscape.width > landscape.height }
        assertFalse(activity.controls.rootView.isShown)
        shot(activity.window.decorView, "play-landscape")
    }

    @Test
    fun draggingTheSeekBarSeeksThePlayingEpisode() {
        val activity = open("d1001", 1)
        waitFor { activity.playingPlayer?.isPlaying == true }
        val seek = activity.controls.seekbar
        waitFor { seek.isEnabled }
        // Held, so that the one-second episode can't end and hand the page on before the drag
        val player = activity.playingPlayer!!.apply { pause() }
        // A drag to the middle of the bar seeks to the middle of the episode
        val t = SystemClock.uptimeMillis()
        // Pressed at the bar's left edge, then moved and released at half its width; y of 1 keeps
        // the touch on the bar.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to seek.width * 0.5f, MotionEvent.ACTION_UP to seek.width * 0.5f).forEach { (action, x) ->
            seek.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 1f, 0))
        }
        // The episodes last 1000 ms, so the middle is 500 ms, taken within 450–600 ms.
        assertTrue(player.currentPosition in 450L..600L)
    }

    @Test
    fun theRatingCardsToastOpensTheDramaDetailPage() {
        standIn.signIn("13800000003")
        // The stand-in's first drama has eight episodes; the rating episode is half of them, the fourth
        val activity = open("d1001", 4)
        waitFor { activity.playingEpisode?.playOrder == 4 && activity.ratingManager != null }
        // The episode holds on its card; what the position ticker reports at the rating second, which the one-second episode can't reach
        activity.playingPlayer!!.pause()
        activity.ratingManager!!.onPositionChanged(4, 20_000)
        // With no text given, this taps the first clickable node in the root that shows the
        // question.
        waitFor { activity.window.decorView.tapCompose(null, under = "这部剧怎么样？") }
        waitFor { activity.window.decorView.findText("去评论") != null }
        activity.window.decorView.findText("去评论")!!.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(DramaDetailActivity::class.java.name, started.component?.className)
        // The drama is passed under the extra "oneId".
        assertEquals("d1001", started.getStringExtra("oneId"))
    }
}
