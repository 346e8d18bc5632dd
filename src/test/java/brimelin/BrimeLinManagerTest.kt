package brimelin

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.view.children
import app.config.RemoteConfigManager
import com.torrerex.storyline.biz_mainpage.trending.eggs.BrimeLinRewardView
import com.torrerex.storyline.biz_mainpage.trending.eggs.BrimeLinView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.shows
import standin.waitFor

/** The progress eggs on a play screen: BrimeLinManager's panel, its clock, the claim and the stand-in's progress. */
@RunWith(RobolectricTestRunner::class)
class BrimeLinManagerTest {
    @get:Rule
    val standIn = StandInServer()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun playingPastAnEggClaimsItsGiftAndTheNextScreenKeepsIt() {
        var fetched = false
        RemoteConfigManager.fetchRemoteConfig { fetched = true }
        // The egg schedule comes from the remote config, so play starts only once it has arrived.
        waitFor { fetched && RemoteConfigManager.brimeLinConfig != null }
        // Signing in puts the claim on an account, and the reward view reports loggedIn.
        standIn.signIn("13800000001")

        val first = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        BrimeLinManager.start(first, "d1001")
        BrimeLinManager.setPlaying(true)
        // The first egg comes at ten seconds of play; its gift is claimed and shown beside the panel.
        waitFor(Duration.ofSeconds(1)) { views(first).any { it is BrimeLinRewardView } && compose.shows("Coupon") }
        // Exactly one reward view, so a claim is not shown twice.
        assertTrue(views(first).filterIsInstance<BrimeLinRewardView>().single().loggedIn)
        BrimeLinManager.setPlaying(false)
        // BrimeLinManager is one object serving both screens, so the first screen is stopped and
        // released before the second starts.
        BrimeLinManager.release(first)

        // A new screen restores the claimed egg from the server before any play.
        val second = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        BrimeLinManager.start(second, "d1002")
        // Egg 0 is reached without any play on this screen, so it can only come from the server's
        // stored progress.
        waitFor { BrimeLinManager.controller.state.value.reachedEggIndices == setOf(0) }
        // The new screen has exactly one panel.
        assertEquals(1, views(second).count { it is BrimeLinView })
        BrimeLinManager.release(second)
    }

    private fun views(activity: ComponentActivity) = activity.findViewById<ViewGroup>(android.R.id.content)!!.children.toList()
}
