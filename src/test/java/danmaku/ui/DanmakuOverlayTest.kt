package danmaku.ui

import android.app.Application
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.blankj.utilcode.util.GsonUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import com.torrerex.storyline.webview.WebActivity
import danmaku.DanmakuRepository
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import standin.StandInServer
import standin.waitFor

/** The overlay puts the episode's bullets on a lane when playback reaches their time, and a sent one at once. */
@RunWith(AndroidJUnit4::class)
class DanmakuOverlayTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val compose = createAndroidComposeRule<WebActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StandInServer()).around(object : ExternalResource() {
        override fun before() {
            AccountManager.mUserInfo = GsonUtils.fromJson("{\"userId\":501}", UserInfo::class.java)
        }

        override fun after() {
            AccountManager.mUserInfo = null
        }
    }).around(compose)

    /**
     * assertExists throws when no node matches; runCatching turns that into false.
     */
    private fun shows(text: String) = runCatching { compose.onNodeWithText(text, substring = true).assertExists() }.isSuccess

    /**
     * Read during composition, so each change made in playTo recomposes the overlay with the new
     * time.
     */
    private val time = mutableLongStateOf(0L)

    // Playback time drives the lanes; the frame clock moves with it, 250 ms a step.
    private fun showOverlay(vm: DanmakuViewModel) {
        vm.loadDanmakuList(0L)
        waitFor(Duration.ZERO) { vm.showDanmakuList.isNotEmpty() }
        // From here on, only playTo moves the frame clock, keeping it in step with time.
        compose.mainClock.autoAdvance = false
        compose.runOnUiThread {
            compose.activity.setContentView(ComposeView(compose.activity).apply {
                setContent {
                    InteractiveDanmakuOverlay(
                        timeMs = time.longValue, isPaused = false, speed = 1f, isPlaying = true,
                        allDanmaku = vm.showDanmakuList, viewModel = vm, maxCount = 3, fontSize = 16f
                    )
                }
            })
        }
    }

    private fun playTo(end: Long) {
        // Each step adds 250 ms of playback, lets recomposition settle, then moves frames 250 ms;
        // playTo(1_000) from 0 takes 4 steps.
        while (time.longValue < end) { time.longValue += 250; compose.waitForIdle(); compose.mainClock.advanceTimeBy(250) }
    }

    @Test
    fun bulletsRunInTimeWithPlaybackAndASentOneJoinsThem() {
        val vm = DanmakuViewModel("d1001", "d1001_e1")
        showOverlay(vm)
        // Playback at 1 s: the seeded bullet (3 s) is still ahead.
        playTo(1_000L)
        check(!shows("here we go"))
        playTo(3_500L)
        check(shows("here we go"))
        // A bullet crosses the screen in 9.5 s at the default speed, and then leaves its lane.
        playTo(16_000L)
        check(!shows("here we go"))

        vm.addDanmaku(app, "好看😀", time.longValue)
        // Each poll moves playback one step until the sent bullet shows.
        waitFor(Duration.ZERO) { playTo(time.longValue + 250); shows("好看") }
    }

    @Test
    fun twoBulletsDueTogetherTakeTheOneLaneInTurn() {
        // A second bullet at the same 3 s as the seeded one, added before the view model loads.
        runBlocking { DanmakuRepository().addDanmaku("d1001_e1", 502, "me too", 3_000L).first() }
        val vm = DanmakuViewModel("d1001", "d1001_e1")
        showOverlay(vm)
        waitFor(Duration.ZERO) { vm.showDanmakuList.size == 2 }
        playTo(3_250L)
        // At 3.25 s exactly one of the two shows.
        check(shows("here we go") != shows("me too"))
        // The second enters once the first has moved on far enough not to overlap it.
        playTo(6_000L)
        check(shows("here we go") && shows("me too"))
    }
}
