/*
 * Does nothing with the collector or cause; the call returns at once.
 */
package com.torrerex.storyline.biz_mainpage.danmaku

import kotlinx.coroutines.flow.FlowCollector

/**
 * 点赞空处理器 - 不做任何处理
 */
class LikeEmptyHandler {
    suspend operator fun invoke(flowCollector: FlowCollector<*>, cause: Throwable?) {
    }
}
