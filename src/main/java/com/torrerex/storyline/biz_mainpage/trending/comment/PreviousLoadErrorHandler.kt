/*
 * Error handler for the earlier-page load. It only clears the loading flag, leaving the paging
 * cursors and displayed comments as they were.
 */
package com.torrerex.storyline.biz_mainpage.trending.comment

import com.torrerex.storyline.base_data.video.entity.CommentRespData
import kotlinx.coroutines.flow.FlowCollector

// 加载上一页失败

class PreviousLoadErrorHandler(
    private val viewModel: CommentViewModel
) : suspend (FlowCollector<CommentRespData>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<CommentRespData>, e: Throwable) {
        viewModel.stateLoadPreviousLoading = false
    }
}
