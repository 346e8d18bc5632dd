/*
 * Connects the vivo push SDK to the PushChannel contract. register initializes the client with the
 * user's privacy agreement, turns push on, and then asks for the registration id, which
 * VivoRegIdListener stores under "ragId" or clears on failure. VivoReceiver turns foreground
 * notification messages into PushMessage objects for the listener kept by VivoBridge.
 */
package com.torrerex.storyline.biz_push.impl

import android.content.Context
import android.util.Log
import app.push2.PushChannel
import app.push2.VendorPushConfig
import app.push2.PushListener
import app.push2.PushMessage
import pushbridge.VivoBridge
import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.listener.IPushQueryActionListener
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.vivo.push.util.VivoPushException

class VivoPushManager : PushChannel {

    private var context: Context? = null
    private var config: VendorPushConfig? = null
    private val logTag: String = "VivoPushManager"

    override fun register() {
        val ctx = context ?: return
        try {
            // The privacy flag is read on every register call, so registering again after the user
            // agrees passes the new value.
            val config: PushConfig = PushConfig.Builder()
                .agreePrivacyStatement(
                    PrivacyUtil.isPrivacyAgree()
                )
                .build()
            PushClient.getInstance(ctx).initialize(config)

            // The reg id is queried whatever state turnOnPush reports
            PushClient.getInstance(ctx).turnOnPush {
                PushClient.getInstance(ctx).getRegId(
                    VivoRegIdListener(this)
                )
            }

        } catch (e: VivoPushException) {
            // A VivoPushException from initialization or turnOnPush ends register with no id
            // requested; it is logged only when the "log" setting is on.
            if (SettingUtils.getBoolean("log", false)) {
                Log.i(logTag, "exception " + e.message)
            }
        }
    }

    override fun setListener(pushListener: PushListener?) {
        VivoBridge.setListener(pushListener)
    }

    override fun init(config: VendorPushConfig, context: Context) {
        this.config = config
        this.context = context.applicationContext
    }

    override fun isSupported(): Boolean {
        return true
    }

    /**
     * Holds the manager only to reuse its log tag; the result is written to settings directly.
     */
    private class VivoRegIdListener(private val manager: VivoPushManager) :
        IPushQueryActionListener {
        override fun onSuccess(regId: String?) {
            if (SettingUtils.getBoolean("log", false)) {
                Log.i(manager.logTag, "regId = $regId ")
            }
            SettingUtils.put("ragId", regId ?: "")
        }

        override fun onFail(errorCode: Int?) {
            // A failed query clears the stored id.
            SettingUtils.put("ragId", "")
            if (SettingUtils.getBoolean("log", false)) {
                Log.i(manager.logTag, "error $errorCode")
            }
        }
    }

    class VivoReceiver : OpenClientPushMessageReceiver() {
        override fun onForegroundMessageArrived(msg: UPSNotificationMessage?) {
            super.onForegroundMessageArrived(msg)
            // With a null msg, type becomes the text "null", because toString on a null value
            // gives that string, while title and content fall back to empty strings and params to
            // an empty map.
            val pushMsg = PushMessage(
                type = msg?.notifyType.toString(),
                title = msg?.title ?: "",
                content = msg?.content ?: "",
                params = msg?.params ?: emptyMap(),
                channel = VivoBridge.getVendor()
            )
            VivoBridge.getListener()?.onMessage(pushMsg)

        }
    }
}
