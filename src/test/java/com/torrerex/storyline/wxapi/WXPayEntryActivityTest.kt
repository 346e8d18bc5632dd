package com.torrerex.storyline.wxapi

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.blankj.utilcode.util.Utils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pay2.PayEventType
import pay2.WxPayManager
import pay2.WxPayResult
import java.util.concurrent.CopyOnWriteArrayList

/** WeChat's payment result, as the SDK hands it to the entry activity. */
@RunWith(AndroidJUnit4::class)
class WXPayEntryActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun init() {
        Utils.init(app)
        MMKV.initialize(app)
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Hands [resp] to a new entry activity and returns it with the pay events that followed. */
    private fun answer(resp: BaseResp, events: Int): Pair<WXPayEntryActivity, List<WxPayResult>> {
        // The collector may add from whatever thread emits, while the loop below reads, so the
        // list must be thread-safe.
        val seen = CopyOnWriteArrayList<WxPayResult>()
        // Unconfined starts collecting at once on this thread, so the collector is subscribed
        // before onResp can emit.
        val collector = GlobalScope.launch(Dispatchers.Unconfined) { WxPayManager.eventFlow.collect { seen += it } }
        val activity = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        activity.onResp(resp)
        // Polls for up to 10 s until the expected number of events arrives, idling the main looper
        // each round. With events = 0 the loop never runs.
        val end = System.currentTimeMillis() + 10_000
        while (seen.size < events && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Cancelling stops the GlobalScope collector from outliving this call and recording the
        // next answer's events.
        collector.cancel()
        return activity to seen.toList()
    }

    @Test
    fun paidResultQueriesTheOrderWhichWithoutATradeNumberFails() {
        // The order query needs a trade number that is never set here, so QUERYING_ORDER is always
        // followed by ORDER_QUERY_FAILED.
        val (activity, events) = answer(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK }, 2)
        assertTrue(activity.isFinishing)
        assertEquals(listOf(PayEventType.QUERYING_ORDER, PayEventType.ORDER_QUERY_FAILED), events.map { it.state })
    }

    @Test
    fun cancelAndErrorReportFailureWithTheirMessages() {
        val (cancelled, cancelEvents) = answer(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }, 1)
        assertTrue(cancelled.isFinishing)
        assertTrue("您已取消付款" in texts(cancelled.window.decorView))
        assertEquals(PayEventType.WECHAT_SENT_FAILED, cancelEvents.single().state)

        val (failed, failEvents) = answer(PayResp().apply { errCode = BaseResp.ErrCode.ERR_COMM }, 1)
        assertTrue(failed.isFinishing)
        assertTrue("参数错误" in texts(failed.window.decorView))
        assertEquals(PayEventType.WECHAT_SENT_FAILED, failEvents.single().state)
    }

    @Test
    fun otherResponsesLeaveThePageOpen() {
        // This is a login response, not a PayResp, so the activity does nothing with it.
        val (activity, events) = answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK }, 0)
        assertFalse(activity.isFinishing)
        assertTrue(events.isEmpty())
    }
}
