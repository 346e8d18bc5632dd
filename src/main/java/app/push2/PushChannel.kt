package app.push2

import android.content.Context

/** One vendor's push service, as PushManager drives it. */
interface PushChannel {
    /**
     * Whether this channel can run on the current device.
     */
    fun isSupported(): Boolean
    fun init(config: VendorPushConfig, context: Context)
    fun register()
    fun setListener(listener: PushListener?)
}
