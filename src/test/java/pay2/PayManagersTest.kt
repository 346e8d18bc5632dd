package pay2

import android.app.Activity
import com.blankj.utilcode.util.GsonUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.waitFor
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A WeChat or Alipay order started as the pay sheet starts it: the prepay comes from the stand-in,
 * WeChat is not installed here and Alipay's PayTask fails, so each ends in WECHAT_SENT_FAILED; the
 * order query answers unpaid.
 */
@RunWith(RobolectricTestRunner::class)
class PayManagersTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // A plain resumed activity is enough to launch a pay from.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // AccountManager is process-wide; a logged-in test must not leave its user for the test
        // without one.
        AccountManager.mUserInfo = null
    }

    private fun loggedIn() {
        AccountManager.mUserInfo = GsonUtils.fromJson("{\"userId\":501,\"userName\":\"Reader One\"}", UserInfo::class.java)
    }

    /** Runs [start] and collects [manager]'s events until one of [last] arrives. */
    private fun events(manager: PayViewModel2, vararg last: PayEventType, start: () -> Unit): List<WxPayResult> {
        val seen = CopyOnWriteArrayList<WxPayResult>()
        // With Unconfined, the collector runs in place until it suspends in collect, so it is
        // subscribed before start() runs and sees INITIALIZING.
        val collector = GlobalScope.launch(Dispatchers.Unconfined) { manager.eventFlow.collect { seen += it } }
        start()
        waitFor(Duration.ZERO) { seen.any { it.state in last } }
        // Cancelled so that the GlobalScope collector does not outlive this call and add to a
        // later call's list.
        collector.cancel()
        return seen.toList()
    }

    @Test
    fun weChatNotInstalledReportsTheLaunchFailureAndTheOrderStaysUnpaid() {
        loggedIn()
        val sent = events(WxPayManager, PayEventType.WECHAT_SENT_FAILED, PayEventType.WECHAT_SENT_COMPLETE) {
            WxPayManager.startWxPay(activity, "d1001", 1, "")
        }
        assertEquals(listOf(PayEventType.INITIALIZING, PayEventType.PREPAY_SUCCESS, PayEventType.WECHAT_SENT_FAILED), sent.map { it.state })
        assertEquals("微信支付调起失败", sent.last().message)

        // The trade number kept from the prepay is queried; the stand-in answers unpaid.
        val queried = events(WxPayManager, PayEventType.ORDER_QUERY_FAILED, PayEventType.ORDER_QUERY_SUCCESS) {
            WxPayManager.queryPayOrder()
        }
        // The unpaid answer arrives as ORDER_QUERY_FAILED.
        assertEquals(listOf(PayEventType.QUERYING_ORDER, PayEventType.ORDER_QUERY_FAILED), queried.map { it.state })
    }

    @Test
    fun alipayTaskFailsHere() {
        loggedIn()
        val sent = events(PayManager, PayEventType.WECHAT_SENT_FAILED, PayEventType.WECHAT_SENT_COMPLETE) {
            PayManager.launchPay(activity, "d1001", 1, "")
        }
        // PayManager reports its failed launch with the same WECHAT_SENT_FAILED state.
        assertEquals(listOf(PayEventType.INITIALIZING, PayEventType.PREPAY_SUCCESS, PayEventType.WECHAT_SENT_FAILED), sent.map { it.state })
    }

    @Test
    fun noOrderWithoutALoggedInUser() {
        val sent = events(WxPayManager, PayEventType.PREPAY_FAILED) { WxPayManager.startWxPay(activity, "d1001", 1, "") }
        assertEquals(listOf(PayEventType.INITIALIZING, PayEventType.PREPAY_FAILED), sent.map { it.state })
        assertEquals("用户未登录", sent.last().message)
    }
}
