/*
 * Catch handler for video list flows that ignores the error and emits an empty list, so the
 * collector sees zero items instead of a failure.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

import kotlinx.coroutines.flow.FlowCollector

internal class EmptyListFlow : suspend (FlowCollector<List<ShortVideoVO>>, Throwable) -> Unit {

    override suspend fun invoke(
        collector: FlowCollector<List<ShortVideoVO>>,
        e: Throwable
    ) {
        collector.emit(emptyList())
    }
}
