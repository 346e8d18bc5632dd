package com.torrerex.storyline.biz_mainpage.main.comment

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import org.junit.After
import org.junit.Assert.assertTrue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

/** The drama's comment page, opened as the splash link Main?landingpage=selritro opens it, shows the drama's reviews sheet. */
@RunWith(RobolectricTestRunner::class)
class ShortPlayCommentsActivityTest {

    @get:Rule
    val standIn = StandInServer()

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Waits until at least one node carries exactly this text. onFirst keeps duplicates from
     * failing assertExists.
     */
    private fun waitFor(text: String) {
        val deadline = System.currentTimeMillis() + 20_000
        while (runCatching { compose.onAllNodesWithText(text).onFirst().assertExists() }.isFailure) {
            check(System.currentTimeMillis() < deadline) { "no $text" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun open(): ActivityScenario<ShortPlayCommentsActivity> {
        // A bare activity plays the splash. start() launches from it, and the intent is read back
        // from its shadow.
        val splash = Robolectric.buildActivity(Activity::class.java).setup().get()
        // As literals these colours exceed Int's range and are Longs; toInt() keeps the same 32
        // ARGB bits.
        ShortPlayCommentsActivity.start(splash, "d1001", 0xFF203040.toInt(), 0xFFFFCC00.toInt(), false)
        return ActivityScenario.launch(shadowOf(splash).nextStartedActivity)
    }

    @After
    fun signOut() {
        // Both fields are static and set by the support test, so both are reset after every test.
        AccountManager.mUserInfo = null
        AccountManager.mIsLogin = null
    }

    @Test
    fun linkOpensThePageWithTheDramasReviewsAndAViewerSupportsOne() {
        // Signing in as user 7001 before the page opens is what lets the heart take a support.
        AccountManager.mUserInfo = Gson().fromJson("{\"userId\":7001}", UserInfo::class.java)
        AccountManager.mIsLogin = true
        open().use {
            waitFor("剧评 1")
            compose.onNodeWithText("Harbor Lights").assertExists()
            // The one critic's review stands in the appraisals and, as a review, in the sheet below.
            compose.onAllNodesWithText("Gentle and well paced.").assertCountEquals(2)
            // The heart counts once the stand-in has taken the support.
            compose.onNodeWithText("♡ 0").performSemanticsAction(SemanticsActions.OnClick)
            waitFor("♥ 1")
        }
    }

    @Test
    fun shareShowsThePosterWithTheFirstAppraisalAndSavesIt() {
        open().use { page ->
            waitFor("剧评 1")
            // What the share icon does.
            page.onActivity { it.sheetVisible.value = true }
            waitFor("分享海报")
            compose.onNodeWithText("“Gentle and well paced.”").assertExists()
            // Saving waits for the poster's QR code of the share link.
            var qr = false
            // Polls on the activity's thread until the QR bitmap exists.
            while (!qr) { page.onActivity { qr = it.posterShareViewModel.qrBitmap.value != null }; Thread.sleep(20) }
            compose.onNodeWithText("保存图片").performSemanticsAction(SemanticsActions.OnClick)
            // The poster goes to the phone's pictures (Robolectric holds no media store to write it into).
            val media = shadowOf(ApplicationProvider.getApplicationContext<Application>().contentResolver)
            val deadline = System.currentTimeMillis() + 20_000
            // The shadow content resolver records inserts, and the loop ends at the first one.
            while (media.insertStatements.isEmpty()) {
                check(System.currentTimeMillis() < deadline) { "poster not saved" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            // Exactly one insert is expected, and its display name ends in ".png".
            assertTrue(media.insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"))
        }
    }
}
