package com.torrerex.storyline.biz_mainpage.trending

import account.AccountService
import account.impl.AccountServiceImpl
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.review.SelriTroApi
import app.services.ServiceRegistry
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.SelriTroRequestData
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AppServerStandIn
import java.time.Duration

/** A critic's review of a drama, written on the review page and sent to the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DramaReviewSubmissionTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: AppServerStandIn

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        Utils.init(app)
        MMKV.initialize(app)
        SettingUtils.put("proxy", true)
        server = AppServerStandIn().start()
        ServiceRegistry.register(AccountService::class.java, AccountServiceImpl())
        AccountManager.mUserInfo = null
        AccountManager.mIsLogin = null
        AccountManager.initialize(app)
        runBlocking { AccountManager.mRepository.clearLocalUser() }
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun signIn(phone: String) {
        val login = LoginByPhoneViewModel()
        var sent: Boolean? = null
        login.requestPhoneNumberCode(phone) { ok, _ -> sent = ok }
        waitFor { sent != null }
        login.verifyCode(server.smsCode(phone)!!) { _, _ -> }
        waitFor { login.loginSuccess }
    }

    private fun reviewsOfD1002() = runBlocking {
        RetrofitClient.retrofit.create(SelriTroApi::class.java).getComments(SelriTroRequestData("d1002", 502, 20))
    }.data!!.allComments!!.map { it.documents }

    /** Opens the page for d1002 as the drama sheet's write button does; returns whether it closed itself after publishing. */
    private fun publish(score: String, text: String, beforeText: () -> Unit = {}): Boolean {
        val intent = Intent(app, DramaReviewSubmissionActivity::class.java).putExtra("one_id", "d1002")
        ActivityScenario.launch<DramaReviewSubmissionActivity>(intent).use { page ->
            waitFor { runCatching { compose.onNodeWithText("发表剧评").assertExists() }.isSuccess }
            val fields = compose.onAllNodes(hasSetTextAction())
            fields[0].performTextInput(score)
            beforeText()
            fields[1].performTextInput(text)
            compose.onNodeWithText("发布").performClick()
            compose.onAllNodesWithText("确定发布").onLast().performClick()
            var closed = false
            runCatching { waitFor { page.onActivity { closed = it.isFinishing }; closed } }
            return closed
        }
    }

    @Test
    fun aCriticSendsAScoredReviewAndAnEmptyOneCannotBePublished() {
        // Night Owl is a critic (identity type 2) on the stand-in.
        signIn("13800000002")
        val closed = publish("86", "Tight plotting, one parcel too many.") {
            // A score without text: publishing is refused, no confirmation comes up.
            compose.onNodeWithText("发布").performClick()
            assertEquals(0, compose.onAllNodesWithText("确定发布").fetchSemanticsNodes().size)
        }
        assertTrue(closed)
        assertTrue("Tight plotting, one parcel too many." in reviewsOfD1002())
    }
}
