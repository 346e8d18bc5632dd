/*
 * Error handler for the main comment page load. It clears the loading flag and drops any pending
 * read event, so a later success does not send it unless it is set again.
 */
package com.torrerex.storyline.biz_mainpage.trending.comment

import com.torrerex.storyline.base_data.video.entity.CommentRespData
import kotlinx.coroutines.flow.FlowCollector

// 加载评论列表失败

class RequestErrorHandler(
    private val viewModel: CommentViewModel
) : suspend (FlowCollector<CommentRespData>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<CommentRespData>, e: Throwable) {
        viewModel.stateRequestLoading = false
        viewModel.pendingReadTracking = false
    }
}
