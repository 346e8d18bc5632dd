/*
 * Clears the pending marker for one range start whatever the cause, even null, so that range can
 * be loaded again.
 */
package com.torrerex.storyline.biz_mainpage.danmaku

import kotlinx.coroutines.flow.FlowCollector

/**
 * 移除待处理状态处理器 - 清除该区间的待加载标记
 */
class RemovePendingHandler(
    private val model: DanmakuViewModel,
    private val start: Long
) {
    suspend operator fun invoke(flowCollector: FlowCollector<*>, cause: Throwable?) {
        model.pendingRequests.remove(start)
    }
}
