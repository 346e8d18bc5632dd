package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the results without doing anything with them.
 */
internal object NoopResultCollector : FlowCollector<VideoDetailResult> {
    /**
     * Draining the flow still runs its upstream work; the values are discarded.
     */
    override suspend fun emit(value: VideoDetailResult) = Unit
}
