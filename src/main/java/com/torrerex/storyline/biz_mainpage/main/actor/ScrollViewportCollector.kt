/*
 * Collects a Boolean scroll flow and, on every emission, refreshes the view model's visible items
 * using the grid's current viewport end offset.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import androidx.compose.foundation.lazy.grid.LazyGridState
import com.torrerex.storyline.biz_mainpage.main.actor.viewmodel.ActorDetailViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听滚动状态；每次收到状态时更新视口可见项。
 */
internal class ScrollViewportCollector(
    private val state: LazyGridState,
    private val model: ActorDetailViewModel,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        onScrollIdle(value)
    }

    /**
     * The idle value is ignored, so true and false both trigger an update.
     */
    suspend fun onScrollIdle(idle: Boolean) {
        updateVisibleState(
            state = state,
            viewportEndOffset = state.layoutInfo.viewportEndOffset,
            model = model
        )
    }
}
