package com.torrerex.storyline.biz_mainpage.pay

import android.app.Application
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.pm.PackageInfo
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.RemoteViews
import android.os.Looper
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.device.AppHelper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.blankj.utilcode.util.GsonUtils
import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.PayDetailInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.webview.WebActivity
import com.torrerex.storyline.widget.MyWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.torrerex.storyline.wxapi.WXPayEntryActivity
import pay2.WxPayManager
import pay.PayBottomSheetContent
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowToast
import res.R
import standin.StandInServer
import standin.waitFor
import java.time.Duration

/** A locked episode's pay sheet: options from the stand-in, an Alipay order that fails here, the episode stays locked; the free unlock's desktop sheet puts the drama on the widget. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PartialWidgetUpdates::class])
class PaySheetTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Plain fields, not rules, so RuleChain alone sets their order.
     */
    private val compose = createAndroidComposeRule<WebActivity>()
    private val standIn = StandInServer(signedOut = true)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(object : ExternalResource() {
        override fun before() {
            // User 501 is set directly, without a login; the setPaid calls below name the same id.
            AccountManager.mUserInfo = GsonUtils.fromJson("{\"userId\":501}", UserInfo::class.java)
        }

        override fun after() {
            // Cleared afterwards, so no later test starts with this user.
            AccountManager.mUserInfo = null
        }
    }).around(compose)

    /** Opens the sheet once the guide's 1 s guard (static, so kept from an earlier test) has passed. */
    private fun open(vm: PayViewModel, freeUnlock: Boolean) {
        // Idles the main looper in 500 ms steps until the guard is over.
        while (AppHelper.isKeyDelayed("PayGuide")) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        compose.runOnUiThread { vm.showPayGuideDialog(compose.activity, "d1002", freeUnlock, playOrder = 3, vertPoster = POSTER) }
    }

    @Test
    fun anAlipayOrderFromTheSheetFailsAndTheEpisodeStaysLocked() {
        val vm = PayViewModel()
        open(vm, freeUnlock = false)
        // runCatching turns a failed assertExists into false, so the check can be polled.
        waitFor(Duration.ZERO) { runCatching { compose.onNodeWithText("立即支付 ¥9.90").assertExists() }.isSuccess }
        compose.onNodeWithText("《Paid content agreement》").assertExists()

        compose.onNodeWithText("支付宝支付").performClick()
        compose.onNodeWithText("立即支付 ¥9.90").performClick()
        // Set as the order is made, before the payment answers.
        assertEquals("d1002", vm.pendingOneId)
        // PayTask fails on this machine; the failure path drops the order's saved parameters.
        waitFor(Duration.ZERO) { vm.pendingOneId == null }
        // The failure leaves payOneId empty and the sheet dismissed.
        assertEquals("", vm.payOneId.value)
        assertNull(vm.dialogController.bottomSheetDialog)
    }

    @Test
    fun aSheetThatOffersOnlyAlipayPaysThroughAlipay() {
        var method = ""
        // With 2 the only method, nothing is picked before paying, so the button has to use that
        // method.
        val info = PayDetailInfo(null, null, listOf(2), "d1002", 3, "9.90", null, "Paid content agreement", null, null)
        compose.runOnUiThread {
            // The sheet's content is composed alone, to read which method its button reports.
            compose.activity.setContentView(ComposeView(compose.activity).apply { setContent { PayBottomSheetContent(info, onDismiss = {}) { _, payMethod, _ -> method = payMethod } } })
        }
        compose.onNodeWithText("立即支付 ¥9.90").performClick()
        assertEquals("zhifubao", method)
    }

    @Test
    fun aWeChatOrderThatTheTestPaysIsConfirmedOnWeChatsAnswer() {
        // WeChat on the device: the sheet makes the order, which WeChat's SDK then refuses here (no WeChat signature).
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        open(PayViewModel(), freeUnlock = false)
        waitFor(Duration.ZERO) { runCatching { compose.onNodeWithText("立即支付 ¥9.90").assertExists() }.isSuccess }
        compose.onNodeWithText("立即支付 ¥9.90").performClick()
        // Polled until the SDK's answer is recorded, so the order exists before it is paid.
        waitFor(Duration.ZERO) { WxPayManager.message.isNotEmpty() }

        // The test pays the order; WeChat's paid answer then has the order queried, and the sheet's success message shows.
        standIn.server.setPaid(501, "d1002")
        // WeChat's success answer goes straight to the entry activity's onResp.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        waitFor(Duration.ZERO) { ShadowToast.getTextOfLatestToast() == "付费成功，内容已解锁" }
    }

    @Test
    fun closingAFreeUnlockSheetWithoutPayingOffersTheDesktopSheetWhoseWidgetShowsTheDrama() {
        PrivacyUtil.agree()
        // The shadow reports pinning as supported.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true)
        val vm = PayViewModel()
        open(vm, freeUnlock = true)
        waitFor(Duration.ZERO) { runCatching { compose.onNodeWithContentDescription("Close").assertExists() }.isSuccess }
        compose.onNodeWithContentDescription("Close").performClick()
        waitFor(Duration.ZERO) { runCatching { compose.onNodeWithText("将番剧添加到手机桌面").assertExists() }.isSuccess }
        // Until its four previews arrive the sheet shows one full-width poster, which leaves the button no room on this small screen
        waitFor(Duration.ZERO) { runCatching { compose.onNodeWithText("添加到桌面").assertIsDisplayed() }.isSuccess }

        // The sheet stores the drama's poster for MyWidgetProvider and asks the launcher to pin it; WidgetPinnedReceiver draws the pinned widget.
        compose.onNodeWithText("添加到桌面").performClick()
        val widgets = AppWidgetManager.getInstance(app)
        waitFor(Duration.ZERO) { widgets.getAppWidgetIds(ComponentName(app, MyWidgetProvider::class.java)).isNotEmpty() }
        // single fails if more than one widget was pinned.
        val id = widgets.getAppWidgetIds(ComponentName(app, MyWidgetProvider::class.java)).single()
        val poster = { shadowOf(widgets).getViewFor(id)?.findViewById<ImageView>(R.id.poster_1) }
        // d1002's colour D8643F as the widget decodes it (RGB 565)
        waitFor(Duration.ZERO) { ((poster()?.drawable as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) }) == 0xFFDE6539.toInt() }
        poster()!!.performClick()
        // Tapping the poster opens a link that names the drama by oneId.
        assertEquals("d1002", shadowOf(app).nextStartedActivity.data?.getQueryParameter("oneId"))
        // Its badge: unlocks tomorrow (amber) while unpaid; once paid, the next update shows it unlocked (green).
        val badge = { (shadowOf(widgets).getViewFor(id)?.findViewById<ImageView>(R.id.poster_1_badge)?.drawable as? GradientDrawable)?.color?.defaultColor }
        waitFor(Duration.ZERO) { badge() == 0xFFE0A020.toInt() }
        standIn.server.setPaid(501, "d1002")
        // Called directly, so the widget is redrawn from the paid state.
        MyWidgetProvider().onUpdate(app, widgets, intArrayOf(id))
        waitFor(Duration.ZERO) { badge() == 0xFF2E9E4F.toInt() }
    }

    private companion object {
        const val POSTER = "https://api.service.example/img/d1002.png"
    }
}

/**
 * Robolectric's widget manager has no partial update, by which MyWidgetProvider's posters arrive: apply it to the widget's view.
 * It also keeps a widget table per context; a launcher keeps one, so a pin asked through an activity's manager lands in the
 * application's, which WidgetPinnedReceiver asks.
 */
@Implements(AppWidgetManager::class)
class PartialWidgetUpdates : ShadowAppWidgetManager() {
    @Implementation
    override fun requestPinAppWidget(provider: ComponentName, extras: Bundle?, successCallback: PendingIntent?): Boolean {
        // The application's manager, which holds the one widget table the receiver reads.
        val appManager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())
        // Already the application's: pin here; otherwise forward, so the pin lands in that table.
        return if (shadowOf(appManager) === this) super.requestPinAppWidget(provider, extras, successCallback)
        else appManager.requestPinAppWidget(provider, extras, successCallback)
    }

    @Implementation
    fun partiallyUpdateAppWidget(appWidgetId: Int, views: RemoteViews) {
        // Applies only the changed views onto the widget's existing view; getViewFor needs the
        // widget to be pinned already.
        views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId))
    }
}
