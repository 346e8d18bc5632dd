/*
 * Receives WeChat SDK payment callbacks: each incoming intent is handed to the SDK, which calls
 * onResp back with this activity as the handler, and the result is passed on to WxPayManager.
 */
package com.torrerex.storyline.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torrerex.dependencies.utils.CustomToastUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import pay2.WxPayManager

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        // onNewIntent repeats this so that a callback delivered to an instance that is already
        // running is also handled.
        wxapi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        wxapi.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        // Responses of any other type are ignored, and the activity is not finished in that case.
        if (resp != null && resp.type == 5){
            when(resp.errCode){
                // Success starts an order query; cancel and every other code show a toast and
                // cancel the payment.
                BaseResp.ErrCode.ERR_OK -> {
                    //支付成功
                    WxPayManager.queryPayOrder()
                }
                -2 -> {
                    //支付取消
                    CustomToastUtil.showTop(this, "您已取消付款")
                    WxPayManager.cancelPayment()
                }else -> {
                //支付失败
                CustomToastUtil.showTop(this, "参数错误")
                WxPayManager.cancelPayment()
                }
            }
            finish()
        }
    }
}
