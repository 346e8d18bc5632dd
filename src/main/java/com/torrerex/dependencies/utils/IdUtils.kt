/*
 * Hands out user and device identifiers. The device ID is generated once and then kept in
 * SettingUtils. The OAID is read from settings after privacy consent, falls back to the device ID,
 * and is cached in memory. The promoter and user IDs come from an AccountService in
 * ServiceRegistry, and the caller's thread blocks until each arrives.
 */
package com.torrerex.dependencies.utils

import com.blankj.utilcode.util.DeviceUtils
import com.torrerex.dependencies.privacy.PrivacyUtil
import account.AccountService
import app.services.ServiceRegistry
import kotlinx.coroutines.runBlocking

object IdUtils {
    /**
     * Stays empty until the first consented read of oaidOrDeviceIdIfEmpty. After that it is
     * returned without rereading settings, so a value stored later under "oaid" is not seen in
     * this process.
     */
    private var mMemoryOaid: String = ""

    /**
     * 设备ID
     */
    val deviceId: String
        @JvmName("deviceId") get() {
            // On the first read an ID is generated by DeviceUtils and stored under "device_id", so
            // later reads return the same value.
            var value = SettingUtils.getString("device_id", "")
            if (value.isEmpty()) {
                value = DeviceUtils.getUniqueDeviceId()
                SettingUtils.put("device_id", value)
            }
            return value
        }
    val oaidOrDeviceIdIfEmpty: String
        @JvmName("oaidOrDeviceIdIfEmpty") get() {
            // If neither consent check passes, an empty string is returned and nothing is cached.
            return if (PrivacyUtil.isPrivacyAgree() || PrivacyUtil.isSingleFakeAgree()) {
                if (mMemoryOaid.isNotEmpty()) {
                    return mMemoryOaid
                }
                var value = SettingUtils.getString("oaid", "")
                if (value.isEmpty()) {
                    // When no OAID is stored, the device ID is used and cached in its place.
                    value = deviceId
                }
                mMemoryOaid = value
                value
            } else {
                ""
            }
        }

    /**
     * runBlocking holds the calling thread until getPromoterId finishes. The result is null when
     * no AccountService implementation is registered.
     */
    val promoterId: String?
        @Throws(InterruptedException::class)
        @JvmName("promoterId") get() = runBlocking { ServiceRegistry.instance.getImplementation(AccountService::class.java)?.getPromoterId() }

    /**
     * 阻塞获取用户ID，取不到时返回0
     */
    val userIdByBlocked: Long
        /**
         * Yields 0 when no AccountService is registered, when the ID is null, or when it is not a
         * valid Long. For example, "123" gives 123 and "abc" gives 0.
         */
        @JvmName("userIdByBlocked") get() = runBlocking { ServiceRegistry.instance.getImplementation(AccountService::class.java)?.getUserId()?.toLongOrNull() ?: 0L }

    // Callers use both the property and the getter form.
    fun getDeviceId(): String = deviceId
    fun getOaidOrDeviceIdIfEmpty(): String = oaidOrDeviceIdIfEmpty
    fun getPromoterId(): String? = promoterId
    fun getUserIdByBlocked(): Long = userIdByBlocked
}
