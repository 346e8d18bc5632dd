package com.torrerex.storyline.biz_mainpage.main.feedback

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.EncryptUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.waitFor
import java.io.File

/**
 * Feedback with images: each image is uploaded to the address the server gives for its MD5 and
 * the feedback names it by that MD5; the server's acceptance is shown as the thank-you text.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackViewModelTest {
    @get:Rule
    val standIn = StandInServer()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun feedbackWithImagesIsUploadedAndSent() {
        // The two files differ in content and so in MD5. The first holds 512 bytes counting up and
        // wrapping past 127; the second holds 256 bytes of 7.
        val first = File(app.cacheDir, "first.png").apply { writeBytes(ByteArray(512) { it.toByte() }) }
        val second = File(app.cacheDir, "second.png").apply { writeBytes(ByteArray(256) { 7 }) }
        val model = FeedbackViewModel()

        // Uploads keep the order of the images, whichever finishes first.
        val keys = runBlocking { model.uploadPhotos(listOf(first.path, second.path)) }
        // The keys equal each file's MD5, in the order the paths were given.
        assertEquals(listOf(first, second).map { EncryptUtils.encryptMD5File2String(it) }, keys)

        var reply: String? = null
        // Only the first image is attached, and the callback receives the server's reply text.
        model.feedback("d1001", "画面卡顿", mutableStateListOf(first.path)) { reply = it }
        waitFor { reply != null }
        assertEquals("收到反馈，将为你优化推荐效果", reply)
    }
}
