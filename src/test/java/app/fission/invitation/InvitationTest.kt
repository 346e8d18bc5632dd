package app.fission.invitation

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import app.config.RemoteConfigManager
import app.foreground.AppForegroundState
import com.torrerex.dependencies.privacy.PrivacyUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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

/** The invitation entry: copied invitation text opens the invitation dialog once, as the app state listener asks. */
@RunWith(RobolectricTestRunner::class)
class InvitationTest {
    @get:Rule
    val standIn = StandInServer()

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        // Consent is given before the config fetch, in the order the app itself would set them up.
        PrivacyUtil.agree()
        var fetched = false
        RemoteConfigManager.fetchRemoteConfig { fetched = true }
        waitFor { fetched }
        // The copied text below contains this template, which is what marks it as an invitation.
        assertEquals(listOf("invite code"), RemoteConfigManager.fissionCodeTextTemplates)
    }

    @Test
    fun copiedInvitationOpensTheDialogOnceForTheSameText() {
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Watch with me, invite code SL501"))
        // The activity gets window focus because Android only lets a focused app read the
        // clipboard.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().windowFocusChanged(true).get()

        // maybeShow needs enableShow first. The second round re-enables it, so a missing new
        // dialog can only come from the repeated text.
        InvitationClipboardManager.enableShow()
        InvitationClipboardManager.maybeShow(activity)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(AppForegroundState.foreground)

        // Dismissing it clears the state; the same copied text is not offered again.
        val first = ShadowDialog.getLatestDialog()
        first.dismiss()
        InvitationClipboardManager.enableShow()
        InvitationClipboardManager.maybeShow(activity)
        // Two seconds of main-looper time let any delayed show happen. The latest dialog must
        // still be the dismissed one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(first, ShadowDialog.getLatestDialog())
    }
}
