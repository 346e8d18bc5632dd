package com.torrerex.storyline.biz_mainpage.main.main

import android.app.Application
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.config.RemoteConfigManager
import app.config.UserActivityTracker
import app.fission.invitation.InvitationClipboardManager
import com.google.gson.Gson
import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.common.ui.LauncherBadge
import config.RemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import standin.waitFor
import java.util.concurrent.TimeUnit

/** The home page's extras: the new-drama launcher badge that the scheduled config refresh sets, and the copied invitation's join. */
@RunWith(RobolectricTestRunner::class)
class HomeExtrasTest {

    @get:Rule
    val standIn = StandInServer()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun scheduledConfigRefreshBadgesTheNewDramasAndTheBadgeOpensTheMainPage() {
        RemoteConfig.setConfig(mapOf("new_drama_count_switch" to true))
        UserActivityTracker.scheduleRemoteConfigRefresh(app)
        // RemoteConfigWorker's fetch: a user of few active days gets the count of new dramas on the badge
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)!!)
        waitFor { notifications.allNotifications.isNotEmpty() }
        val badge = notifications.getNotification(1010)
        assertEquals(4, badge.number)

        val tapped = Robolectric.buildActivity(LauncherBadge.LauncherBadgeActivity::class.java, shadowOf(badge.contentIntent).savedIntent).create().get()
        assertEquals("duohua://Main?tab=2&ref=icon_redpoint_push", shadowOf(tapped).nextStartedActivity.dataString)
        assertTrue(tapped.isFinishing)
    }

    @Test
    fun joiningACopiedInvitationRedeemsItsCodeForTheSignedInViewer() {
        PrivacyUtil.agree()
        var fetched = false
        RemoteConfigManager.fetchRemoteConfig { fetched = true }
        waitFor { fetched }
        AccountManager.mUserInfo = Gson().fromJson("{\"userId\":501}", UserInfo::class.java)
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", "Join me, invite code SL502"))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().windowFocusChanged(true).get()
        InvitationClipboardManager.enableShow()
        InvitationClipboardManager.maybeShow(activity)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }

        val dialog = ShadowDialog.getLatestDialog()
        val join = { generateSequence(listOf<View>(dialog.window!!.decorView)) { views ->
            views.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null }
        }.flatten().filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
            .firstOrNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "为Ta助力" } == true } }
        waitFor { join() != null }
        join()!!.config[SemanticsActions.OnClick].action!!()
        waitFor { !dialog.isShowing }

        // The join sends the copied code for redeeming
        assertTrue(generateSequence { standIn.server.server.takeRequest(10, TimeUnit.SECONDS) }.any { "fission/redeem" in it.path.orEmpty() })
    }
}
