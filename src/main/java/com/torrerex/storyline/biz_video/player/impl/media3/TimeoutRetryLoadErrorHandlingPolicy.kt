/*
 * Load error policy that retries timeouts with its own exponential backoff and hands every other
 * error to Media3's DefaultLoadErrorHandlingPolicy.
 */
package com.torrerex.storyline.biz_video.player.impl.media3

import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException

@UnstableApi
class TimeoutRetryLoadErrorHandlingPolicy : DefaultLoadErrorHandlingPolicy() {
    companion object {
        private const val MAX_TIMEOUT_RETRIES = 3
        private const val INITIAL_RETRY_DELAY_MS = 1000L // 初始重试延迟 1 秒
        private const val MAX_RETRY_DELAY_MS = 5000L // 最大重试延迟 5 秒
        private const val BACKOFF_MULTIPLIER = 2.0 // 指数退避乘数
    }

    /**
     * Walks the whole cause chain, so a timeout wrapped in other exceptions still counts.
     * SocketTimeoutException matches first even though it is an InterruptedIOException. Other
     * InterruptedIOExceptions count only if their message contains "timeout" in any case.
     */
    private fun isTimeoutError(exception: IOException): Boolean {
        var cause: Throwable? = exception
        while (cause != null) {
            when (cause) {
                is SocketTimeoutException -> return true
                is InterruptedIOException -> {
                    if (cause.message?.contains("timeout", ignoreCase = true) == true) {
                        return true
                    }
                }
            }
            cause = cause.cause
        }
        return false
    }

    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val exception = loadErrorInfo.exception
        return if (isTimeoutError(exception)) {
            // 对于超时错误，使用指数退避算法
            if (loadErrorInfo.errorCount <= MAX_TIMEOUT_RETRIES) {
                // errorCount 1 gives 1000 ms, 2 gives 2000 ms and 3 gives 4000 ms, so the 5000 ms
                // cap is not reached within three retries.
                val delay =
                    INITIAL_RETRY_DELAY_MS * Math.pow(BACKOFF_MULTIPLIER, (loadErrorInfo.errorCount - 1).toDouble())
                minOf(delay.toLong(), MAX_RETRY_DELAY_MS)
            } else {
                // Returning C.TIME_UNSET tells Media3 not to retry, so the fourth timeout fails
                // the load.
                C.TIME_UNSET // 达到最大重试次数后停止重试
            }
        } else {
            // Non-timeout errors keep Media3's default retry behaviour.
            super.getRetryDelayMsFor(loadErrorInfo)
        }
    }


}
