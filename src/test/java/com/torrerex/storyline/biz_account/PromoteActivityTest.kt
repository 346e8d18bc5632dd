package com.torrerex.storyline.biz_account

import android.app.Application
import android.content.Intent
import android.provider.MediaStore
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.storyline.biz_account.presentation.screen.AccountActivity
import com.torrerex.storyline.biz_account.presentation.screen.PromoteActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver
import standin.StandInServer
import standin.shows
import standin.waitFor

/** The promote page: opened from a promoter's profile row with the code, it saves its poster (the link's QR code) to the gallery as a PNG. */
// A phone-sized screen: on the default 320x470 dp one the page's buttons get no room.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(AndroidJUnit4::class)
class PromoteActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val standIn = StandInServer(signedOut = true)

    @Test
    fun aPromotersInvitationCodeRowOpensThePageWithTheCode() {
        standIn.signIn("13800000002")
        ActivityScenario.launch(AccountActivity::class.java).use {
            // Waits up to 10 s for the row, then scrolls to it, since it may lie below the visible
            // part of the page.
            compose.waitUntil(10_000) { compose.shows("我的邀请码") }
            compose.onNode(hasText("我的邀请码", substring = true)).performScrollTo().performClick()
            // peek leaves the intent queued, so nextStartedActivity can take it below.
            waitFor { shadowOf(app).peekNextStartedActivity() != null }
        }
        // Robolectric records the started activity without launching it, so it is launched here
        // from the recorded intent.
        ActivityScenario.launch<PromoteActivity>(shadowOf(app).nextStartedActivity).use {
            compose.waitUntil(10_000) { compose.shows("P502") }
        }
    }

    @Test
    fun theSaveButtonPutsThePosterInTheGallery() {
        Utils.init(app)
        MMKV.initialize(app)
        // The promoter code comes in the link itself, so no sign-in is needed here.
        val intent = Intent(app, PromoteActivity::class.java).putExtra("extra_url", "https://h5.app.example/invite?promoterCode=AB12")
        ActivityScenario.launch<PromoteActivity>(intent).use { scenario ->
            lateinit var inserts: List<ShadowContentResolver.InsertStatement>
            scenario.onActivity { inserts = shadowOf(it.contentResolver).insertStatements }
            // The button does nothing until the QR code is made.
            compose.waitUntil(10_000) {
                // The click is repeated on every poll, since taps made before the QR code exists
                // do nothing.
                compose.onNodeWithContentDescription("btn_save").performClick()
                inserts.isNotEmpty()
            }
            // The poster goes into the shared external images collection.
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts[0].uri)
            assertEquals("image/png", inserts[0].contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        }
    }
}
