/*
 * Logs the cause's message through LogUtils at error level; the collector is not used.
 */
package com.torrerex.storyline.biz_mainpage.danmaku

import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.flow.FlowCollector

class LogErrorHandler {
    suspend operator fun invoke(flowCollector: FlowCollector<*>, cause: Throwable) {
        LogUtils.eTag(cause.message)
    }
}
