/*
 * Drives a payment attempt and reports each stage as a WxPayResult on one shared event stream.
 * startPay emits INITIALIZING, checks for a logged-in user, builds the prepay body and hands it to
 * the subclass's requestPay; subclasses then report progress through the emit helpers, and
 * queryPayOrder asks the subclass's queryWechatOrder for the final state. Every emission runs in
 * its own GlobalScope coroutine, so events are not tied to any screen's lifetime and calls made
 * one after another are not bound to arrive in that order.
 */
package pay2

import com.torrerex.storyline.base_data.main.entity.WXPayData
import com.torrerex.storyline.base_data.main.entity.WechatQueryOrderResult
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

abstract class PayViewModel2 {

    val state: PayState = PayState()
    /**
     * With no replay or extra buffer, emit suspends until every current collector takes the value,
     * and a value emitted while nothing collects is lost.
     */
    val events = MutableSharedFlow<WxPayResult>()
    val eventFlow: SharedFlow<WxPayResult> = events.asSharedFlow()
    var message: String = ""

    abstract suspend fun queryWechatOrder(): WechatQueryOrderResult?
    abstract suspend fun requestPay(activity: Any?, data: WXPayData)

    /**
     * 取消支付
     */
    fun cancelPayment() {
        message = ""
        GlobalScope.launch(Dispatchers.Main) {
            events.emit(WxPayResult(PayEventType.WECHAT_SENT_FAILED, "用户取消支付"))
        }
    }

    fun emitWechatFailed(message: String) {
        GlobalScope.launch {
            events.emit(WxPayResult(PayEventType.WECHAT_SENT_FAILED, message))
        }
    }

    fun emitWechatSuccess() {
        GlobalScope.launch {
            events.emit(WxPayResult(PayEventType.WECHAT_SENT_COMPLETE, "支付调起成功"))
        }
    }

    fun emitPrepayFailed(message: String) {
        GlobalScope.launch {
            events.emit(WxPayResult(PayEventType.PREPAY_FAILED, message))
        }
        println("PayViewModel2 - PREPAY_FAILED")
    }

    fun emitPrepaySuccess() {
        GlobalScope.launch {
            events.emit(WxPayResult(PayEventType.PREPAY_SUCCESS, "初始化支付"))
        }
    }

    open fun queryPayOrder() {
        GlobalScope.launch {
            events.emit(WxPayResult(PayEventType.QUERYING_ORDER, "查询订单状态"))
            val item = queryWechatOrder()
            message = ""
            // A null result from the subclass query is treated the same as tradeState false and
            // ends in ORDER_QUERY_FAILED.
            if (item?.tradeState == true) {
                events.emit(WxPayResult(PayEventType.ORDER_QUERY_SUCCESS, item.de))
            } else {
                events.emit(WxPayResult(PayEventType.ORDER_QUERY_FAILED, "支付订单查询失败"))
            }
        }
    }

    fun startPay(activity: Any, oneId: String, flag: Int, discountInfo: String) {
        GlobalScope.launch(Dispatchers.Main) {
            val userId = AccountManager.getUserInfo()?.userId
            events.emit(WxPayResult(PayEventType.INITIALIZING, "初始化支付"))
            println("PayViewModel2 - INITIALIZING")
            // Without a logged-in user the attempt ends here with PREPAY_FAILED, so requestPay is
            // never reached.
            if (userId == null) {
                events.emit(WxPayResult(PayEventType.PREPAY_FAILED, "用户未登录"))
                return@launch
            }
            val prepayData = WXPayData(userId, oneId, discountInfo)
            requestPay(activity, prepayData)
        }
    }
}
