/*
 * Resets the reporting flag after a failed report and prints the cause, which may be null.
 */
package com.torrerex.storyline.biz_mainpage.danmaku

import kotlinx.coroutines.flow.FlowCollector

/**
 * 举报弹幕错误处理器
 */
class ReportErrorHandler(
    private val model: DanmakuViewModel
) {
    suspend operator fun invoke(flowCollector: FlowCollector<*>, th: Throwable?) {
        model.isReporting.value = false
        println("reportDanmaku : $th")
    }
}
