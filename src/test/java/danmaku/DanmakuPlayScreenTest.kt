package danmaku

import standin.all
import android.app.Application
import android.view.View
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.torrerex.storyline.biz_account.presentation.screen.LoginByPhoneActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import standin.waitFor
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Bullet comments on the play screen: the input needs a signed-in viewer and what it sends goes to the server and runs over the episode. */
@RunWith(RobolectricTestRunner::class)
class DanmakuPlayScreenTest {

    /**
     * Starts signed out; the send test signs in on its own.
     */
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    private val app = ApplicationProvider.getApplicationContext<Application>()

    // Small steps of the main clock: the stand-in's episodes last a second
    private val step = Duration.ofMillis(16)

    // Robolectric draws no view: the measure a Compose root leaves for its next draw (the bullet layer's placement runs in it) is done here
    private fun View.nodes(): List<SemanticsNode> = all().filterIsInstance<RootForTest>().onEach { it.measureAndLayoutForTest() }.flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.toList()

    /**
     * Matches a substring of any of the node's text parts; a node without text never matches.
     */
    private fun SemanticsNode.says(text: String) = config.getOrNull(SemanticsProperties.Text)?.any { text in it.text } == true

    private fun open(playOrder: Int): PlayDetailActivity {
        // Bullets are switched on before the screen starts, so it reads them as enabled.
        DanmakuPrefs.setDanmakuEnabled(true)
        PlayDetailActivity.start(app, "d1001", playOrder)
        // Under Robolectric, start() only records the intent; the activity is built from that
        // intent and driven to resumed.
        return Robolectric.buildActivity(PlayDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun signedOutTheBulletEntryOpensThePhoneLogin() {
        val activity = open(1)
        waitFor(step) { activity.danmakuViewModel?.episodeOneId == "d1001_e1" && activity.playingPlayer?.isPlaying == true }
        activity.playerController!!.currentHolder!!.controllerView.binding.btnDanmakuInput.performClick()
        // Peek leaves the intent in place, so the check below can take it.
        waitFor(step) { shadowOf(app).peekNextStartedActivity() != null }
        // Signed out, the entry opens the phone login instead of the sheet.
        check(shadowOf(app).nextStartedActivity.component?.className == LoginByPhoneActivity::class.java.name)
    }

    @Test
    fun aSentBulletReachesTheServerAndRunsOverTheEpisode() {
        standIn.signIn("13800000001")
        val activity = open(1)
        waitFor(step) { activity.danmakuViewModel?.episodeOneId == "d1001_e1" && activity.playingPlayer?.isPlaying == true }

        // The playing card's bullet entry
        activity.playerController!!.currentHolder!!.controllerView.binding.btnDanmakuInput.performClick()
        // The sheet is a dialog with its own window, so its nodes are searched under that window's
        // decor view.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        waitFor(step) { sheet.nodes().any { SemanticsActions.SetText in it.config } }
        // No Compose test rule drives this window, so the text is set through the node's SetText
        // action.
        sheet.nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString("好看"))
        waitFor(step) { sheet.nodes().any { it.says("好看") } }
        sheet.nodes().first { it.says("发送") && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()

        // The clock stands while the stand-in answers
        var sent = false
        // sent keeps a match found in an earlier poll, because each poll drains the requests it
        // reads.
        waitFor(Duration.ZERO) { sent = sent || generateSequence { standIn.server.server.takeRequest(0, TimeUnit.SECONDS) }.any { "danmaku/submit" in it.path.orEmpty() }; sent }
        // The sent bullet is looked for on the play screen's own window, not on the sheet.
        waitFor(step) { activity.window.decorView.nodes().any { it.says("好看") } }
        val stored = runBlocking { DanmakuRepository().loadDanmakuList("d1001_e1", 0L, 30_000L).first() }
        check(stored.any { it.content == "好看" })
    }

    @Test
    fun aServerBulletRunsOverThePlayingCard() {
        val activity = open(2)
        // The card loads bullets from the second episode on; the stand-in seeds one at 0.1 s of it
        waitFor(step) { activity.window.decorView.nodes().any { it.says("here we go") } }
    }
}
