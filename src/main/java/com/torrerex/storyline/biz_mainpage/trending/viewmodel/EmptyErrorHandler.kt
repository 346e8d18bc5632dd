/*
 * Flow error handler that drops the failure.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Ignores failures of the flow.
 */
internal class EmptyErrorHandler : suspend (FlowCollector<VideoDetailResult>, Throwable) -> Unit {
    /**
     * It neither emits a fallback value nor rethrows, so the error is swallowed.
     */
    override suspend fun invoke(collector: FlowCollector<VideoDetailResult>, error: Throwable) = Unit
}
