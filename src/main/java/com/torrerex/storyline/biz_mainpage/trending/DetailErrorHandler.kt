/*
 * Has the shape of a flow catch handler, taking the downstream collector and the thrown error, and
 * uses neither of them.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import kotlinx.coroutines.flow.FlowCollector

class DetailErrorHandler : suspend (FlowCollector<VideoDetailResult>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<VideoDetailResult>, e: Throwable) {
        // Errors are swallowed; nothing is emitted.
    }
}
