/*
 * Connects the Huawei HMS push SDK to the PushChannel contract. register fetches a token off the
 * calling thread and stores it under "ragId", and the nested HmsMessageService forwards each
 * received message to the listener kept by HuaweiBridge. isSupported always answers true, so
 * device support is not checked here.
 */
package com.torrerex.storyline.biz_push.impl

import android.content.Context
import app.push2.PushChannel
import app.push2.VendorPushConfig
import app.push2.PushListener
import app.push2.PushMessage
import pushbridge.HuaweiBridge
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

class HuaweiPushManager : PushChannel {

    private var context: Context? = null
    private var config: VendorPushConfig? = null

    override fun init(config: VendorPushConfig, context: Context) {
        this.config = config
        this.context = context.applicationContext
    }

    override fun setListener(pushListener: PushListener?) {
        HuaweiBridge.setListener(pushListener)
    }

    override fun isSupported(): Boolean {
        return true
    }

    override fun register() {
        // If init has not run, or the config has no Huawei app id, register returns quietly and no
        // token is requested.
        val ctx = context ?: return
        val appId: String = config?.huaweiAppId ?: return
        // getToken is a blocking call, so it runs on a pooled background thread.
        ThreadUtils.getCachedPool().execute {
            fetchToken(ctx, appId)
        }
    }

    private fun fetchToken(context: Context, appId: String) {
        // 传入 token scope "HCM"
        try {
            // A null token is stored as an empty string; if getToken throws ApiException the
            // stored value is left untouched.
            val token =
                HmsInstanceId.getInstance(context).getToken(appId, "HCM")

            if (SettingUtils.getBoolean("log", false)) {
                LogUtils.iTag("HuaweiPushManager", "token = $token")
            }
            SettingUtils.put("ragId", token ?: "")
        } catch (e: ApiException) {
        }
    }

    /**
     * Builds each message from the data map: title and content come from its "title" and "content"
     * keys, empty when absent, and the whole map is passed on as params.
     */
    class HuaweiPushService : HmsMessageService() {

        // 重写 onMessageReceived 方法以接收消息
        override fun onMessageReceived(message: RemoteMessage) {
            // 在此处处理消息
            val pushMsg = PushMessage(
                message.messageType,
                title = message.dataOfMap["title"] ?: "",
                content = message.dataOfMap["content"] ?: "",
                message.dataOfMap,
                channel = "huawei"
            )

            HuaweiBridge.getListener()?.onMessage(pushMsg)
        }
    }
}
