package com.torrerex.dependencies.utils

import com.blankj.utilcode.util.DeviceUtils
import com.torrerex.dependencies.privacy.PrivacyUtil
import account.AccountService
import app.services.ServiceRegistry
import kotlinx.coroutines.runBlocking

object IdUtils {
    private var mMemoryOaid: String = ""

    /**
     * 设备ID
     */
    val deviceId: String
        get() {
            var value = SettingUtils.getString("device_id", "")
            if (value.isEmpty()) {
                value = DeviceUtils.getUniqueDeviceId()
                SettingUtils.put("device_id", value)
            }
            return value
        }
    val oaidOrDeviceIdIfEmpty: String
        get() {
            return if (PrivacyUtil.isPrivacyAgree() || PrivacyUtil.isSingleFakeAgree) {
                if (mMemoryOaid.isNotEmpty()) {
                    return mMemoryOaid
                }
                var value = SettingUtils.getString("oaid", "")
                if (value.isEmpty()) {
                    value = deviceId
                }
                mMemoryOaid = value
                value
            } else {
                ""
            }
        }

    val promoterId: String?
        @Throws(InterruptedException::class)
        get() = runBlocking { ServiceRegistry.instance.getImplementation(AccountService::class.java)?.getPromoterId() }

    /**
     * 阻塞获取用户ID，取不到时返回0
     */
    val userIdByBlocked: Long
        get() = runBlocking { ServiceRegistry.instance.getImplementation(AccountService::class.java)?.getUserId()?.toLongOrNull() ?: 0L }
}
