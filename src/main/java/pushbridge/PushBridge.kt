package pushbridge

import app.push2.PushListener

/**
 * Hands a vendor's delivered messages from its receiver or service, which the system creates, to
 * the listener that PushManager set on that vendor's channel.
 */
open class PushBridge(private val vendor: String) {
    @Volatile
    private var listener: PushListener? = null

    fun setListener(listener: PushListener?) {
        this.listener = listener
    }

    fun getListener(): PushListener? = listener

    /** The channel name that the vendor's messages carry. */
    fun getVendor(): String = vendor
}

object XiaomiBridge : PushBridge("xiaomi")

object HuaweiBridge : PushBridge("huawei")

object HonorBridge : PushBridge("honor")

object OppoBridge : PushBridge("oppo")

object VivoBridge : PushBridge("vivo")
