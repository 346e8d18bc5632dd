/*
 * Holds one vendor push channel that init creates once and that register and setCallback reuse.
 * The initialized flag guards the later calls, so init must run first. Later init calls return at
 * once.
 */
package app.push

import android.content.Context
import app.push2.PushChannel
import app.push2.VendorPushConfig
import app.push2.PushListener

/**
 * 推送管理器 - 负责管理推送服务的初始化和控制
 * 自动根据设备品牌选择合适的推送实现
 */
object PushManager {
    private var initialized = false
    private lateinit var mPushImpl: PushChannel
    fun checkInitialized() {
        if (!initialized) {
            throw IllegalStateException("PushManager not initialized. Call init() first.")
        }
    }

    /**
     * 初始化推送所需要的信息，自动根据设备品牌选择推送实现
     * @param config 推送渠道配置
     * @param context Android Context
     */
    fun init(config: VendorPushConfig, context: Context) {
        // A repeated init keeps the first channel and its config and ignores the new arguments.
        if (initialized) return
        mPushImpl = PushManagerFactory.createPushImpl()
        mPushImpl.init(config, context)
        initialized = true
    }

    // 仅在当前设备支持推送时调用注册
    fun register() {
        // Any exception is printed and swallowed here, including the not-initialized one.
        // setCallback, by contrast, lets that exception reach its caller.
        try {
            checkInitialized()
            if (!mPushImpl.isSupported()) {
              return
            }
            mPushImpl.register()
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * 设置推送监听器
     * @param listener 推送事件监听器
     */
    fun setCallback(listener: PushListener?) {
        checkInitialized()
        mPushImpl.setListener(listener)
    }
}
