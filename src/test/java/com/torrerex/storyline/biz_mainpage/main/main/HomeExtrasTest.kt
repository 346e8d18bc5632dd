package com.torrerex.storyline.biz_mainpage.main.main

import standin.all
import android.app.Application
import android.app.Dialog
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import app.comment.CommentInputManager
import app.config.RemoteConfigManager
import app.config.UserActivityTracker
import app.foreground.AppForegroundState
import app.fission.invitation.InvitationClipboardManager
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.google.gson.Gson
import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.common.ui.LauncherBadge
import config.RemoteConfig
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
import org.robolectric.shadows.ShadowSystemClock
import standin.StandInServer
import standin.waitFor
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The home page's extras: the new-drama launcher badge that the scheduled config refresh sets, the copied invitation's join, and the egg of the day's sign-in. */
@RunWith(RobolectricTestRunner::class)
class HomeExtrasTest {

    @get:Rule
    val standIn = StandInServer()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    // As a new process starts: an earlier test's pages cleared the badge for the process, its dialogs marked the foreground
    @Before
    fun freshProcess() {
        // Both objects hold state for the whole process. Without this reset, a test's result would
        // depend on which tests ran before it.
        LauncherBadge.badgeCleared = false
        AppForegroundState.moveToBackground()
    }

    /** The node of a Compose text, or of a text field, in a dialog. */
    private fun Dialog.node(text: String?) = window!!.decorView.all().filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
        .firstOrNull { node -> if (text == null) SemanticsActions.SetText in node.config else node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    @Test
    fun scheduledConfigRefreshBadgesTheNewDramasAndTheBadgeOpensTheMainPage() {
        // new_drama_count_switch is turned on before the refresh is scheduled, so the refresh
        // finds it set.
        RemoteConfig.setConfig(mapOf("new_drama_count_switch" to true))
        UserActivityTracker.scheduleRemoteConfigRefresh(app)
        // RemoteConfigWorker's fetch: a user of few active days gets the count of new dramas on the badge
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)!!)
        // The refresh does not run on the test thread, so wait for a notification before reading
        // the badge.
        waitFor { notifications.allNotifications.isNotEmpty() }
        // The badge notification is posted under id 1010, and its number carries the count of new
        // dramas: 4 with the server's data.
        val badge = notifications.getNotification(1010)
        assertEquals(4, badge.number)

        // Replays the badge's PendingIntent into LauncherBadgeActivity, as a tap on the badge
        // would.
        val tapped = Robolectric.buildActivity(LauncherBadge.LauncherBadgeActivity::class.java, shadowOf(badge.contentIntent).savedIntent).create().get()
        // The activity only forwards. It starts the main page's link on tab 2 and then finishes
        // itself.
        assertEquals("duohua://Main?tab=2&ref=icon_redpoint_push", shadowOf(tapped).nextStartedActivity.dataString)
        assertTrue(tapped.isFinishing)
    }

    @Test
    fun joiningACopiedInvitationRedeemsItsCodeForTheSignedInViewer() {
        // Consent and a fetched remote config both come before the clipboard is checked.
        PrivacyUtil.agree()
        var fetched = false
        RemoteConfigManager.fetchRemoteConfig { fetched = true }
        waitFor { fetched }
        // A signed-in viewer built from JSON that sets only userId.
        AccountManager.mUserInfo = Gson().fromJson("{\"userId\":501}", UserInfo::class.java)
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", "Join me, invite code SL502"))
        // Android lets only the app with focus read the clipboard, so the activity reports window
        // focus before maybeShow.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().windowFocusChanged(true).get()
        // enableShow is called before maybeShow, in this order.
        InvitationClipboardManager.enableShow()
        InvitationClipboardManager.maybeShow(activity)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }

        val dialog = ShadowDialog.getLatestDialog()
        waitFor { dialog.node("为Ta助力") != null }
        // The dialog's Compose content is not under the compose rule, so its click runs through
        // the node's OnClick action directly.
        dialog.node("为Ta助力")!!.config[SemanticsActions.OnClick].action!!()
        waitFor { !dialog.isShowing }

        // The join sends the copied code for redeeming
        assertTrue(generateSequence { standIn.server.server.takeRequest(10, TimeUnit.SECONDS) }.any { "fission/redeem" in it.path.orEmpty() })
    }

    @Test
    fun theDaysFirstCommentSignsInAndTheEggGreetsIt() {
        // campusNewUserBannerConfig being set is the sign that the fetched config has been
        // applied.
        RemoteConfigManager.fetchRemoteConfig()
        waitFor { RemoteConfigManager.campusNewUserBannerConfig != null }
        AccountManager.mUserInfo = Gson().fromJson("{\"userId\":501}", UserInfo::class.java)
        // Both the user info and the login flag are set, so the comment is sent as a signed-in
        // user.
        AccountManager.mIsLogin = true
        // The send button's guard counts from the last send at zero
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Opens the input sheet for d1001 and d1001_e1 with empty text. The send callback's
        // arguments are ignored.
        CommentInputManager.showInputDialogWithDefaults(activity, "d1001", "d1001_e1", inputText = mutableStateOf("")) { _, _, _, _ -> }
        val sheet = ShadowDialog.getLatestDialog()
        // The field has no text yet, so node(null) finds it by its SetText action.
        waitFor { sheet.node(null) != null }
        sheet.node(null)!!.config[SemanticsActions.SetText].action!!(AnnotatedString("好剧"))
        // The send button is waited on until it carries a click action, after the text is in.
        waitFor { sheet.node("发送")?.config?.getOrNull(SemanticsActions.OnClick) != null }
        sheet.node("发送")!!.config[SemanticsActions.OnClick].action!!()

        // The egg is the stand-in's GIF in a plain dialog
        waitFor { ShadowDialog.getShownDialogs().any { it.javaClass == Dialog::class.java } }
        // The egg's dialog is told apart from the comment sheet by its exact class, Dialog.
        // Subclasses do not match.
        val egg = ShadowDialog.getShownDialogs().first { it.javaClass == Dialog::class.java }.window!!.decorView.all().filterIsInstance<ImageView>().first()
        // The GIF loads asynchronously, so another drawable may be shown before it.
        waitFor { egg.drawable is GifDrawable }
    }
}
