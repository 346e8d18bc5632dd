package com.torrerex.storyline.biz_mainpage.main.selritro

import android.app.Activity
import android.app.Application
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.time.Duration

/** A comment's image full screen: opened on the tapped image, saved to Downloads after a long press and confirm. */
@RunWith(AndroidJUnit4::class)
class PreviewImageActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val standIn = StandInServer()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun opensOnTheTappedImageAndSavesItAfterALongPress() {
        val images = listOf("https://api.service.example/img/d1001.png", "https://api.service.example/img/d1002.png")
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Opens on the second of two images, so the counter reads 2/2. The last argument is the
        // caption shown with it.
        PreviewImageActivity.start(caller, images, images[1], "@Reader One: 好看")
        ActivityScenario.launch<PreviewImageActivity>(shadowOf(caller).nextStartedActivity).use {
            compose.onNodeWithText("2/2").assertExists()
            compose.onNodeWithText("@Reader One: 好看").assertExists()
            // A long press anywhere on the page asks to save the image, and the next click
            // confirms.
            compose.onRoot().performTouchInput { longClick(center) }
            compose.onNodeWithText("确定").performClick()
            // The phone's Downloads folder; the save starts after the runner's delay.
            val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // The saved file is named by the MD5 of the image URL plus .png, so each URL gives one
            // fixed file name.
            val saved = File(downloads, EncryptUtils.encryptMD5ToString(images[1]) + ".png")
            val end = System.currentTimeMillis() + 15_000
            // The save does not run on the main thread, so the file is polled for up to 15
            // seconds. A length of 0 also covers a file not created yet.
            while (saved.length() == 0L && System.currentTimeMillis() < end) Thread.sleep(50)
            assertTrue(saved.length() > 0)
        }
    }
}
