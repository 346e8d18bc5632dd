/*
 * Runs a background job that starts a remote config fetch on the IO dispatcher and suspends until
 * the fetch callback fires. It then waits one more minute before returning success, and turns any
 * exception into a failed result.
 */
package com.torrerex.storyline.biz_mainpage.main.common.config

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.config.RemoteConfigManager
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * 远程配置拉取Worker
 */
class RemoteConfigWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {


    companion object {

        private const val TAG = "RemoteConfigWorker"
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            LogUtils.dTag(TAG, "RemoteConfigWorker started")

            // 挂起，等待 remoteConfig 回拉真正完成
            suspendCancellableCoroutine<Unit> { cont ->
                RemoteConfigManager.instance.fetchRemoteConfig { cont.resume(Unit) }
            }

            LogUtils.dTag(TAG, "RemoteConfigWorker completed successfully")
            delay(60000)
            Result.success()
        } catch (e: Exception) {
            LogUtils.eTag(TAG, "RemoteConfigWorker failed: ${e.message}", e)
            Result.failure()
        }
    }
}
