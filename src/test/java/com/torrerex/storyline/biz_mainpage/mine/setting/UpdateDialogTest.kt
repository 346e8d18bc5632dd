package com.torrerex.storyline.biz_mainpage.mine.setting

import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import app.config.RemoteConfigManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import standin.waitFor

/** A newer version that the server's config offers is shown from the settings' about page. */
@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {
    @get:Rule
    val standIn = StandInServer()

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun aPublishedVersionIsOfferedByTheAboutPagesVersionRow() {
        // Published before the fetch, so the fetched config carries the release.
        standIn.server.publishRelease("9.9.0", "Faster episode loading")
        var fetched = false
        // Waits for the fetch, so the about page reads the new config and not the old one.
        RemoteConfigManager.fetchRemoteConfig { fetched = true }
        waitFor { fetched }
        ActivityScenario.launch(SettingActivity::class.java).use {
            rule.onNodeWithText("关于回声").performScrollTo().performClick()
            rule.onNodeWithText("版本更新").performClick()
            // The update dialog is a view dialog, so it is found through ShadowDialog, not the
            // compose rule.
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            // The title is "New version " followed by the version.
            assertEquals("New version 9.9.0", dialog.findViewById<TextView>(res.R.id.title_text)!!.text.toString())
            assertEquals("Faster episode loading", dialog.findViewById<TextView>(res.R.id.content_text)!!.text.toString())
        }
    }
}
