/*
 * Runs an Alipay payment through a shared singleton. requestPay fetches prepay data from state,
 * stores its trade number in message, hands the order string to PayTask on the IO dispatcher, and
 * reports the outcome on the main dispatcher. queryWechatOrder then looks up the order by that
 * stored trade number, so it returns null until requestPay has received prepay data.
 */
package pay2

import android.app.Activity
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.Utils
import com.torrerex.storyline.base_data.main.entity.WXPayData
import com.torrerex.storyline.base_data.main.entity.WechatQueryOrderResult
import g4.PaySdkInitializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

object PayManager : PayViewModel2() {

    /**
     * The SDK initialisation runs once, when the object is first accessed.
     */
    init {
        PaySdkInitializer.initialize(Utils.getApp(), "")
    }

    override suspend fun queryWechatOrder(): WechatQueryOrderResult? {
        if (message.isEmpty()) return null
        var orderResult: WechatQueryOrderResult? = null
        // Keeps the last value the flow emits; an error, even one after an emission, resets the
        // result to null.
        state.queryOrderResult(message)
            .catch {
                orderResult = null
            }
            .collect { result ->
                orderResult  = result
            }
        return orderResult
    }

    override suspend fun requestPay(activityObj: Any?, prepay: WXPayData) {
        // A flow error and a null prepay result both report a prepay failure; only non-null data
        // reaches the SDK.
        state.fetchAliPrepayInfo(prepay)
            .catch {
                emitPrepayFailed("获取支付信息失败")
            }
            .collect { resultData ->
                resultData?.let {
                    emitPrepaySuccess()
                    message = it.tradeNo
                    val activity = activityObj as Activity
                    // The Alipay SDK call blocks, so it runs on the IO dispatcher
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            val alipay = PayTask(activity)
                            // A null SDK result becomes an empty map, so PayResult is built from a
                            // map instead of null.
                            val result = alipay.payV2(resultData.orderStr,true) ?: mutableMapOf()
                            val payResult = PayResult(result)
                            val resultStatus: String = payResult.resultStatus
                            // Only status "9000" reports success and triggers queryPayOrder; any
                            // other status, or a thrown exception, reports failure.
                            if (TextUtils.equals(resultStatus, "9000")) {
                                withContext(Dispatchers.Main) {
                                    emitWechatSuccess()
                                    queryPayOrder()
                                }
                            } else {
                                withContext(Dispatchers.Main) {
                                    emitWechatFailed("支付宝支付失败")
                                }
                            }
                        } catch (e: Exception) {
                            withContext(Dispatchers.Main) {
                                emitWechatFailed("调起支付宝支付异常: ${e.message}")
                            }
                        }
                    }
                } ?: run {
                    emitPrepayFailed("获取支付信息失败")
                }
            }
    }

    /**
     * Passes its arguments unchanged to the inherited startPay.
     */
    fun launchPay(activity: Activity,
                  oneId: String,
                  payType: Int,
                  discountInfo: String) {
        startPay(
            activity,
            oneId,
            payType,
            discountInfo
        )
    }
}
