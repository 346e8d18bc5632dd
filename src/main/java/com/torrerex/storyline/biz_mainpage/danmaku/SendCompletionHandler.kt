/*
 * Clears the sending flag whether the send ended normally or with a cause.
 */
package com.torrerex.storyline.biz_mainpage.danmaku

import kotlinx.coroutines.flow.FlowCollector

/**
 * 发送弹幕流结束后复位发送状态
 */
class SendCompletionHandler(
    private val model: DanmakuViewModel
) {
    suspend operator fun invoke(
        flowCollector: FlowCollector<*>,
        cause: Throwable?
    ) {
        model.isSendingDanmaku.value = false
    }
}
