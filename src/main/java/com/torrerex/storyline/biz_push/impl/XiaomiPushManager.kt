/*
 * Connects the Xiaomi push SDK to the PushChannel contract. register starts registration only in
 * the main process and creates a notification channel; the registration id is not returned there
 * but arrives later in XiaomiPushReceiver.onCommandResult, which stores it under "ragId". The same
 * receiver forwards arrived notifications to the listener kept by XiaomiBridge and marks push as
 * the app start source when one is clicked.
 */
package com.torrerex.storyline.biz_push.impl

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.push2.PushChannel
import app.push2.VendorPushConfig
import app.push2.PushListener
import app.push2.PushMessage
import pushbridge.XiaomiBridge
import com.blankj.utilcode.util.ProcessUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.dependencies.utils.SourceUtil
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class XiaomiPushManager : PushChannel {

    private var context: Context? = null
    private var config: VendorPushConfig? = null

    /**
     * 注册 Push Token，获取 Result。
     */
    override fun register() {
        // App id, app key and the stored context are all required; any missing one makes register
        // a no-op.
        val appId = config?.xiaomiAppId ?: return
        val appKey = config?.xiaomiAppKey ?: return
        val ctx = context ?: return
        // Other processes of the app skip both registration and channel creation.
        if (ProcessUtils.isMainProcess()) {
            MiPushClient.registerPush(ctx, appId, appKey)
            // Staging builds also subscribe to the "debug" topic.
            if (RetrofitClient.isStaging()) {
                MiPushClient.subscribe(ctx, "debug", null)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
                val mChannel = NotificationChannel(
                    "149168",
                    "站内信通知",
                    importance
                )
                val notificationManager: NotificationManager? = ctx.getSystemService(NotificationManager::class.java)
                notificationManager?.createNotificationChannel(mChannel)
            }
        }
    }

    override fun setListener(pushListener: PushListener?) {
        XiaomiBridge.setListener(pushListener)
    }

    override fun init(config: VendorPushConfig, context: Context) {
        this.config = config
        this.context = context.applicationContext
    }

    override fun isSupported(): Boolean {
        return true
    }

    class XiaomiPushReceiver : PushMessageReceiver() {

        override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
            message?.also {
                // Extras become params, or an empty map when absent; the channel name is fixed to
                // "xiaomi".
                val pushMsg = PushMessage(
                    type = it.messageType.toString(),
                    title = it.title ?: "",
                    content = it.content ?: "",
                    params = it.extra ?: emptyMap(),
                    channel = "xiaomi"
                )
                XiaomiBridge.getListener()?.onMessage(pushMsg)
            }
        }

        override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {

            super.onNotificationMessageClicked(context, message)

            // Records that the app was opened from a push notification, after the SDK has handled
            // the click.
            SourceUtil.appStartSource = "push"

        }

        override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {
            super.onCommandResult(context, message)
            try {
                // Only a successful register command is handled: resultCode is compared after
                // conversion to Int, and the first command argument is taken as the id. Failures
                // leave the stored id unchanged, and any exception while reading the message is
                // printed rather than thrown.
                if (message?.command != null && MiPushClient.COMMAND_REGISTER == message.command && message.resultCode.toInt() == 0) {
                    val regId = message.commandArguments?.get(0)
                    if (regId != null) {
                        SettingUtils.put("ragId", regId)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
