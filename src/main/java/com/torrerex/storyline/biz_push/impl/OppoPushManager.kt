/*
 * Connects the Heytap push SDK on Oppo devices to the PushChannel contract. init stores the
 * application context and config and initializes the SDK; register then registers with the app key
 * and secret, keeping the returned registration id under "ragId", and on Android 8.0 and later
 * creates a notification channel. Two nested services, based on different Heytap callback service
 * classes, convert incoming data messages the same way and pass them to the listener kept by
 * OppoBridge.
 */
package com.torrerex.storyline.biz_push.impl

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import app.push2.PushChannel
import app.push2.VendorPushConfig
import app.push2.PushListener
import app.push2.PushMessage
import pushbridge.OppoBridge
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.SettingUtils
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService
import com.heytap.msp.push.service.DataMessageCallbackService

class OppoPushManager : PushChannel {

    private var context: Context? = null
    private var config: VendorPushConfig? = null

    /**
     * 注册 Push Token，获取 Result。
     */
    override fun register() {
        // Returns without registering when init has not stored a context.
        val ctx = context ?: return

        // A missing app key or secret in the config is sent as an empty string rather than
        // stopping the call.
        HeytapPushManager.register(
            ctx,
            config?.oppoAppKey ?: "",
            config?.oppoAppSecret ?: "",
            object : ICallBackResultService {
                // The registration id is stored whatever the result code is; a null id becomes an
                // empty string.
                override fun onRegister(code: Int, regId: String?, data: String?, extra: String?) {
                    if (SettingUtils.getBoolean("log", false)) {
                        Log.i("OppoPushManager", "regId = $regId ")
                    }
                    SettingUtils.put("ragId", regId ?: "")
                }

                override fun onUnRegister(code: Int, data: String?, extra: String?) {
                    // Unregistering clears the stored id.
                    SettingUtils.put("ragId", "")
                }

                override fun onSetPushTime(code: Int, result: String?) {
                }

                override fun onGetPushStatus(code: Int, mStatus: Int) {
                    // Only code 0 together with status 0 is logged as normal; any other pair, for
                    // example code 0 with status 1, takes the error branch.
                    if (code == 0 && mStatus == 0) {
                        Log.i("oppo", "Push状态正常" + "code=" + code + ",status=" + mStatus)
                    } else {
                        Log.i("oppo", "Push状态错误" + "code=" + code + ",status=" + mStatus)
                    }
                }

                override fun onGetNotificationStatus(code: Int, mStatus: Int) {
                    if (code == 0 && mStatus == 0) {
                        Log.i("oppo", "通知状态正常" + "code=" + code + ",status=" + mStatus)
                    } else {
                        Log.i("oppo", "code=" + code + ",status=" + mStatus)
                    }
                }

                override fun onError(code: Int, msg: String?, data: String?, extra: String?) {
                    Log.i("oppo", "onError $code $msg")
                }
            })

        // Notification channels exist only from API 26, so older devices skip this; the channel is
        // requested on every register call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel("like_comment_channel", "站内信通知", importance)
            val notificationManager: NotificationManager? = ctx.getSystemService(
                NotificationManager::class.java
            )
            notificationManager?.createNotificationChannel(mChannel)
        }
    }

    override fun setListener(pushListener: PushListener?) {
        OppoBridge.setListener(pushListener)
    }

    override fun init(config: VendorPushConfig, context: Context) {
        this.config = config
        this.context = context.applicationContext

        // The SDK is initialized with the context passed in, not the stored application context.
        HeytapPushManager.init(context, false)
    }

    override fun isSupported(): Boolean {
        // Uses the context from Utils, so it can be called before init.
        return HeytapPushManager.isSupportPush(Utils.getApp().applicationContext)
    }

    class OppoService1 : DataMessageCallbackService() {

        override fun processMessage(context: Context?, dataMessage: DataMessage?) {
            dataMessage?.also {
                // The superclass handler runs only for a non-null message, before conversion;
                // params are always empty and the channel is fixed to "oppo".
                super.processMessage(context, dataMessage)
                val pushMsg = PushMessage(
                    type = dataMessage.messageType.toString(),
                    title = dataMessage.title ?: "",
                    content = dataMessage.content ?: "",
                    params = emptyMap(),
                    channel = "oppo"
                )
                OppoBridge.getListener()?.onMessage(pushMsg)
            }
        }
    }

    class OppoService2 : CompatibleDataMessageCallbackService() {

        override fun processMessage(context: Context?, dataMessage: DataMessage?) {
            dataMessage?.also {
                // Same conversion as OppoService1, for the compatible callback service.
                super.processMessage(context, dataMessage)
                val pushMsg = PushMessage(
                    type = it.messageType.toString(),
                    title = it.title ?: "",
                    content = it.content ?: "",
                    params = emptyMap(),
                    channel = "oppo"
                )
                OppoBridge.getListener()?.onMessage(pushMsg)
            }
        }
    }
}
