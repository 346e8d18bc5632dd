/*
 * Drives a WeChat app payment through state inherited from PayViewModel2. requestPay fetches
 * prepay data from state, emits a prepay result, stores the trade number in message, and then
 * builds and sends a PayReq. queryWechatOrder later reads that stored message to look up the
 * order. Because of that shared field, requestPay must succeed before a query can return anything
 * other than null.
 */
package pay2

import android.app.Activity

import com.torrerex.storyline.base_data.main.entity.WXPayData
import com.torrerex.storyline.base_data.main.entity.WechatQueryOrderResult
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch

object WxPayManager: PayViewModel2() {

    /**
     * 最终查询逻辑
     */
    override suspend fun queryWechatOrder(): WechatQueryOrderResult? {
        // No trade number has been stored yet by requestPay, so there is nothing to look up.
        if (message.isEmpty()) return null

        return withContext(Dispatchers.IO) {
            var result: WechatQueryOrderResult? = null

            // 执行网络查询
            state.queryOrder(message)
                .catch { e ->
                    result = null
                }
                .collect {
                    // Each emission overwrites the last, so the value returned is the final one
                    // the flow produced.
                    result = it
                }

            result
        }
    }

    override suspend fun requestPay(activity: Any?, wxPayData: WXPayData) {
            // This catch only covers errors from upstream of collect. Exceptions thrown inside the
            // collect block are handled by its own try instead.
            state.requestPrepay(wxPayData)
                .catch {
                    emitPrepayFailed("获取支付信息失败")
                }
                .collect { result ->
                    if (result != null) {
                        emitPrepaySuccess()

                        // Saved before sending so that queryWechatOrder can query this trade even
                        // if sending fails.
                        this.message = result.tradeNo
                        // 调起微信支付
                        try {
                            // A null or non-Activity argument throws here and is reported through
                            // emitWechatFailed.
                            val act = activity as Activity
                            val api = WXAPIFactory.createWXAPI(act, "YOUR_WECHAT_APP_ID")
                            val req = PayReq()
                            req.appId = "YOUR_WECHAT_APP_ID"
                            req.partnerId = "YOUR_WECHAT_MCH_ID"
                            req.prepayId = result.prepayId
                            req.packageValue = "Sign=WXPay"
                            req.nonceStr = result.nonceStr
                            req.timeStamp = result.timeStamp
                            req.sign = result.sign

                            // Only whether the request was sent is checked here; the payment
                            // result itself is not read.
                            if(api.sendReq(req)){
                                emitWechatSuccess()
                            }else{
                                // 调用 API 失败
                                emitWechatFailed("微信支付调起失败")
                            }

                        } catch (e: Exception) {
                            emitWechatFailed("调起微信支付异常: ${e.message}")
                        }
                    } else {
                        emitPrepayFailed("获取支付信息失败")
                    }
                }
        }

    /**
     * Delegates directly to the inherited startPay.
     */
    fun startWxPay(activity: Activity, oneId: String, payType: Int, discountInfo: String) {
        this.startPay(activity, oneId, payType, discountInfo)
    }
    fun clearPending() {
        // Delegates to the inherited queryPayOrder without arguments.
        this.queryPayOrder()
    }
}
