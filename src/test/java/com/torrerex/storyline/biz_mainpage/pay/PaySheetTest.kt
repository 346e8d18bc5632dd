package com.torrerex.storyline.biz_mainpage.pay

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.device.AppHelper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.webview.WebActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import standin.AppServerStandIn
import java.time.Duration

/** A locked episode's pay sheet: options from the stand-in, an Alipay order that fails here, the episode stays locked. */
@RunWith(AndroidJUnit4::class)
class PaySheetTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: AppServerStandIn
    private val compose = createAndroidComposeRule<WebActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            Utils.init(app)
            MMKV.initialize(app)
            SettingUtils.put("proxy", true)
            AccountManager.mUserInfo = null
            AccountManager.initialize(app)
            runBlocking { AccountManager.mRepository.clearLocalUser() }
            server = AppServerStandIn().start()
            AccountManager.mUserInfo = GsonUtils.fromJson("{\"userId\":501}", UserInfo::class.java)
        }

        override fun after() {
            AccountManager.mUserInfo = null
            server.stop()
        }
    }).around(compose)

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Opens the sheet once the guide's 1 s guard (static, so kept from an earlier test) has passed. */
    private fun open(vm: PayViewModel, freeUnlock: Boolean) {
        while (AppHelper.isKeyDelayed("PayGuide")) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        compose.runOnUiThread { vm.showPayGuideDialog(compose.activity, "d1002", freeUnlock, playOrder = 3) }
    }

    @Test
    fun anAlipayOrderFromTheSheetFailsAndTheEpisodeStaysLocked() {
        val vm = PayViewModel()
        open(vm, freeUnlock = false)
        waitFor { runCatching { compose.onNodeWithText("立即支付 ¥9.90").assertExists() }.isSuccess }

        compose.onNodeWithText("支付宝支付").performClick()
        compose.onNodeWithText("立即支付 ¥9.90").performClick()
        assertEquals("d1002", vm.pendingOneId)
        // PayTask fails on this machine; the failure path drops the order's saved parameters.
        waitFor { vm.pendingOneId == null }
        assertEquals("", vm.payOneId.value)
        assertNull(vm.dialogController.bottomSheetDialog)
    }

    @Test
    fun closingAFreeUnlockSheetWithoutPayingOffersTheDesktopSheet() {
        val vm = PayViewModel()
        open(vm, freeUnlock = true)
        waitFor { runCatching { compose.onNodeWithContentDescription("Close").assertExists() }.isSuccess }
        compose.onNodeWithContentDescription("Close").performClick()
        waitFor { runCatching { compose.onNodeWithText("将番剧添加到手机桌面").assertExists() }.isSuccess }
    }
}
