/*
 * Picks a push implementation from the device's ROM and brand. The checks run in a fixed order and
 * the first match wins. A device that matches none gets NoOpPushManager, which reports itself as
 * unsupported, so PushManager skips registration.
 */
package app.push

import android.content.Context
import android.os.Build
import app.push2.PushChannel
import app.push2.VendorPushConfig
import app.push2.PushListener
import com.blankj.utilcode.util.RomUtils
import com.torrerex.storyline.biz_push.impl.HonorPushManager
import com.torrerex.storyline.biz_push.impl.HuaweiPushManager
import com.torrerex.storyline.biz_push.impl.OppoPushManager
import com.torrerex.storyline.biz_push.impl.VivoPushManager
import com.torrerex.storyline.biz_push.impl.XiaomiPushManager

object PushManagerFactory {

    fun createPushImpl():PushChannel {
        // 检查是否为华为设备
        if (RomUtils.isHuawei() || Build.BRAND.lowercase().contains("hinova")) {
            return HuaweiPushManager()
        }

        // 检查是否为小米设备
        if (RomUtils.isXiaomi()) {
            return XiaomiPushManager()
        }

        // 检查是否为vivo设备
        if (RomUtils.isVivo()) {
            return VivoPushManager()
        }

        // 检查是否为oppo设备
        if (RomUtils.isOppo()) {
            return OppoPushManager()
        }

        // 检查是否为荣耀设备
        if (Build.BRAND.lowercase().contains("honor")) {
            return HonorPushManager()
        }

        // 其他品牌设备：返回空实现（不支持推送）
        return NoOpPushManager()
    }


    /**
     * Fallback channel whose isSupported() returns false, so PushManager.register() returns before
     * calling register().
     */
    class NoOpPushManager : PushChannel {
        override fun isSupported(): Boolean {
            return false
        }

        /**
         * Accepts any config and stores nothing, so PushManager.init still completes and marks
         * itself initialized.
         */
        override fun init(config: VendorPushConfig, context: Context) {}

        override fun register() {}

        override fun setListener(listener: PushListener?) {}
    }
}
