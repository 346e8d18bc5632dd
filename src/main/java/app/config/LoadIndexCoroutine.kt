/*
 * Runs as a suspend action that fetches the home index config from indexV2, sending a request
 * built from user, device and usage data. A response with code 200 and data is applied through
 * saveHomeConfig. Its JSON is also stored in mmkv under "remote_config_cache". A failed request,
 * one with other codes or null data, or a thrown exception falls back to loadCachedConfig. onDone
 * runs last in every case, so callers can rely on it to learn that loading has finished.
 */
package app.config

import android.os.Build

import app.collect.CollectAndHistoryManager
import app.device.AppHelper

import com.blankj.utilcode.util.GsonUtils
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.dependencies.utils.NewUserUtil
import com.torrerex.storyline.base_data.main.entity.ReqMainTabData
import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.CoroutineScope

import java.util.Locale

internal class LoadIndexCoroutine(
    private val label: String?,
    private val onDone: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The increment comes before the request is built, so coldStartCount already includes
            // this start.
            NewUserUtil.incrementColdStartCount()
            // With no logged-in user, the request sends 0 as the userId.
            val userId = AccountManager.getUserInfo()?.userId ?: 0L
            val response = RemoteConfigManager.apiService.indexV2(
                ReqMainTabData(
                    userId = userId,
                    deviceId = IdUtils.getDeviceId(),
                    cpu = Build.HARDWARE.lowercase(Locale.ROOT),
                    memory = AppHelper.getTotalMemoryGb().toDouble(),
                    coldStartCount = NewUserUtil.getColdStartCount(),
                    hasPlayRecord = CollectAndHistoryManager.hasPlayHistory(),
                    oneId = label
                )
            )
            // A null response fails this check and goes to the cached fallback.
            if (response?.code == 200 && response.data != null) {
                val data = response.data
                if (data != null) {
                    RemoteConfigManager.saveHomeConfig(data, true)
                    // The cache is written only after saveHomeConfig returns, so a save that
                    // throws leaves the previous cached JSON in place.
                    RemoteConfigManager.mmkv.encode(
                        "remote_config_cache",
                        GsonUtils.toJson(data)
                    )
                }
            } else {
                RemoteConfigManager.loadCachedConfig()
            }
        } catch (e: Exception) {
            // This catches errors from the network call, from saving, and from encoding alike.
            RemoteConfigManager.loadCachedConfig()
        } finally {
            // Because it is in finally, onDone still runs if loadCachedConfig itself throws.
            onDone()
        }
    }
}
