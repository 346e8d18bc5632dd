package com.torrerex.storyline.biz_mainpage.main.feedback

import account.AccountService
import account.impl.AccountServiceImpl
import android.app.Application
import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import androidx.test.core.app.ApplicationProvider
import app.services.ServiceRegistry
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AppServerStandIn
import java.io.File
import java.time.Duration

/**
 * Feedback with images: each image is uploaded to the address the server gives for its MD5 and
 * the feedback names it by that MD5; the server's acceptance is shown as the thank-you text.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackViewModelTest {
    private lateinit var server: AppServerStandIn
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        Utils.init(app)
        MMKV.initialize(app)
        SettingUtils.put("proxy", true)
        server = AppServerStandIn().start()
        ServiceRegistry.register(AccountService::class.java, AccountServiceImpl())
        AccountManager.initialize(app)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun feedbackWithImagesIsUploadedAndSent() {
        val first = File(app.cacheDir, "first.png").apply { writeBytes(ByteArray(512) { it.toByte() }) }
        val second = File(app.cacheDir, "second.png").apply { writeBytes(ByteArray(256) { 7 }) }
        val model = FeedbackViewModel()

        // Uploads keep the order of the images, whichever finishes first.
        val keys = runBlocking { model.uploadPhotos(listOf(first.path, second.path)) }
        assertEquals(listOf(first, second).map { EncryptUtils.encryptMD5File2String(it) }, keys)

        var reply: String? = null
        model.feedback("d1001", "画面卡顿", mutableStateListOf(first.path)) { reply = it }
        val end = System.currentTimeMillis() + 20_000
        while (reply == null) {
            check(System.currentTimeMillis() < end) { "no reply" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertEquals("收到反馈，将为你优化推荐效果", reply)
    }
}
