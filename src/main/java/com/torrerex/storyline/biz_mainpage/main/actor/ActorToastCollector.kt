/*
 * Collects actor page events and shows each message event as a top toast through CustomToastUtil;
 * emit simply hands each value to handleState.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import android.content.Context
import com.torrerex.dependencies.utils.CustomToastUtil
import kotlinx.coroutines.flow.FlowCollector

/**
 * 订阅页面级 toast 事件并转发到 Toast 展示层。
 */
internal class ActorToastCollector(
    private val context: Context
) : FlowCollector<ActorEvent> {

    override suspend fun emit(value: ActorEvent) {
        handleState(value)
    }

    /**
     * Can be called directly as well as through emit; each message event produces exactly one
     * toast.
     */
    suspend fun handleState(event: ActorEvent) {
        when (event) {
            is ActorEvent.ActorStateMessage -> showToast(event.message)
        }
    }

    private fun showToast(message: String) {
        CustomToastUtil.showTop(context, message)
    }
}
