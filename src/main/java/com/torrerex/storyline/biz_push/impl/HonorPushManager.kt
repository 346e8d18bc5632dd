/*
 * Connects the app's push abstraction to the Honor push SDK. init stores the application context
 * and config, register starts the SDK and asks for a push token, and the nested message service
 * turns incoming pass-through data messages into PushMessage objects for the listener held by
 * HonorBridge. Tokens from the register callback and from the service's onNewToken go to the same
 * "ragId" setting, so whichever arrives last wins.
 */
package com.torrerex.storyline.biz_push.impl

import android.content.Context
import android.util.Log
import app.push2.PushChannel
import app.push2.VendorPushConfig
import app.push2.PushListener
import app.push2.PushMessage
import pushbridge.HonorBridge
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.SettingUtils
import com.hihonor.push.sdk.HonorMessageService
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import com.hihonor.push.sdk.HonorPushDataMsg

class HonorPushManager : PushChannel {

    private var context: Context? = null
    private var config: VendorPushConfig? = null


    /**
     * 注册 Push Token，获取 Result。
     */
    override fun register() {

        // Uses the context stored by init, so init must run before register; the SDK is
        // initialized before the token request that follows.
        HonorPushClient.getInstance().init(context, false)

        HonorPushClient.getInstance()
            .getPushToken(object : HonorPushCallback<String> {
                override fun onSuccess(result: String?) {
                    // 处理token
                    saveToken(result)
                }

                override fun onFailure(errorCode: Int, errorString: String?) {
                    // A failed token request clears any earlier value rather than leaving an old
                    // token in place.
                    SettingUtils.put("ragId", "")
                    Log.i("HonorPushManager", "failure get token")
                }

                // 保存token
                private fun saveToken(token: String?) {
                    if (SettingUtils.getBoolean("log", false)) {
                        Log.i("HonorPushManager", "regId = $token ")
                    }
                    SettingUtils.put("ragId", token ?: "")
                }
            })

    }

    override fun setListener(pushListener: PushListener?) {
        HonorBridge.setListener(pushListener)
    }

    override fun init(config: VendorPushConfig, context: Context) {
        this.config = config
        this.context = context.applicationContext
    }

    override fun isSupported(): Boolean {
        // Reads the context from Utils instead of the stored field, so this check does not need
        // init to have run.
        return HonorPushClient.getInstance().checkSupportHonorPush(Utils.getApp().applicationContext)
    }

    class HonorMsgService : HonorMessageService() {

        /**
         * 收到透传push消息。
         *
         * @param message 透传消息
         */
        override fun onMessageReceived(message: HonorPushDataMsg?) {
            message?.let {
                // The same data string is passed as both title and content, and params are always
                // empty; a null message, or no listener set on the bridge, means nothing is
                // delivered.
                val pushMsg = PushMessage(
                    it.type.toString(),
                    it.data,
                    it.data,
                    emptyMap(),
                    HonorBridge.getVendor(),
                )
                HonorBridge.getListener()?.onMessage(pushMsg)
            }

        }

        override fun onNewToken(pushToken: String?) {
            super.onNewToken(pushToken)
            if (SettingUtils.getBoolean("log", false)) {
                Log.i("HonorPushManager", "onNewToken regId = $pushToken ")
            }
            SettingUtils.put("ragId", pushToken ?: "")
        }
    }
}
