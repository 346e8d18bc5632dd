/*
 * Handles a loaded earlier page of comments. It filters out reported threads and drops any already
 * displayed. The remaining threads are handed to the view model as pending prepends and a flag is
 * raised, rather than inserting them into the list here.
 */
package com.torrerex.storyline.biz_mainpage.trending.comment

import app.comment.CommentReportManager
import com.blankj.utilcode.util.LogUtils
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentRespData
import kotlinx.coroutines.flow.FlowCollector

// 加载上一页成功

class PreviousCommentsCollector(
    private val viewModel: CommentViewModel
) : FlowCollector<CommentRespData> {
    override suspend fun emit(value: CommentRespData) {
        val threads = viewModel.filterBlockedCommentThreads(
            value.allComments ?: emptyList(),
            CommentReportManager.loadReportedComments(viewModel.episodeId)
        )
        // 去掉已经展示过的评论
        val newComments = threads.filter { comment ->
            viewModel.stateDisplayComments.none { item ->
                (item is CommentDisplayItem.Comment && item.comment.reviewId == comment.reviewId) ||
                    (item is CommentDisplayItem.Reply && item.reply.reviewId == comment.reviewId)
            }
        }
        if (newComments.isNotEmpty()) {
            viewModel.pendingPrependComments = newComments
            viewModel.statePrependComment = true
        }
        LogUtils.iTag("CommentViewModel", "loadPreviousCommentList :${viewModel.stateDisplayComments.size}")
        viewModel.stateLoadPreviousLoading = false
        viewModel.hasPrevious = value.hasPrev ?: false
        // latestId is replaced only when the new value is non-empty; otherwise the previous cursor
        // is kept.
        if (!value.latestId.isNullOrEmpty()) {
            viewModel.latestId = value.latestId
        }
        viewModel.refreshTopicItem()
    }
}
