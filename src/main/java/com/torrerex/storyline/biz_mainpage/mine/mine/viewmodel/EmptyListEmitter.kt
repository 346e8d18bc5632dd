/*
 * Ignores the throwable it receives and emits an empty list, so the flow gives no videos instead
 * of propagating the error.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import kotlinx.coroutines.flow.FlowCollector

class EmptyListEmitter : suspend (FlowCollector<List<ShortVideoVO>>, Throwable) -> Unit {
    override suspend fun invoke(
        flowCollector: FlowCollector<List<ShortVideoVO>>,
        e: Throwable
    ) {
        flowCollector.emit(emptyList())
    }
}
