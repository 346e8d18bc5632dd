/*
 * Collects actor events from a flow and shows the text of each message event as a toast at the top
 * of the screen.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import android.content.Context
import com.torrerex.dependencies.utils.CustomToastUtil
import kotlinx.coroutines.flow.FlowCollector

class ToastCollector(private val context: Context) : FlowCollector<ActorEvent> {
    override suspend fun emit(value: ActorEvent) {
        handleState(value)
    }

    private fun handleState(state: ActorEvent) {
        // Events other than message events show nothing.
        when (state) {
            is ActorEvent.ActorStateMessage -> CustomToastUtil.showTop(context, state.message)
        }
    }
}
