/*
 * Handles each page of earlier comments emitted by the comment flow. It drops reported threads and
 * any review already on screen, and hands the rest to the view model as a pending prepend batch.
 * It then clears the previous-page loading flag and updates hasPrevious and the previous cursor.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import com.blankj.utilcode.util.LogUtils
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.SelriTroRespData
import app.comment.CommentReportManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * 加载前序评论页的回调。
 */
internal class LoadPreviousCommentsCollector(
    private val viewModel: SelriTroViewModel
) : FlowCollector<SelriTroRespData> {

    private suspend fun handlePreviousPage(data: SelriTroRespData) {
        val vm = viewModel

        // The reported-review set is reloaded on every page for vm.oneId and passed to the thread
        // filter.
        val blocked = CommentReportManager.loadReportedFilmReviews(vm.oneId)

        // Each entity is checked against both Comment and Reply rows of stateDisplayComments, so a
        // review already visible in either role is skipped.
        val previousComments = vm.filterBlockedCommentThreads(
            data.allComments ?: emptyList(),
            blocked
        ).filter { entity ->
            // 跳过已在列表中展示过的评论
            vm.stateDisplayComments.none { item ->
                (item is CommentDisplayItem.Comment && item.comment.reviewId == entity.reviewId) ||
                    (item is CommentDisplayItem.Reply && item.reply.reviewId == entity.reviewId)
            }
        }

                // Rows are not inserted here: the batch is parked in pendingPrependComments and
                // statePrependComment signals it. An empty result leaves both untouched.
                if (previousComments.isNotEmpty()) {
                    vm.pendingPrependComments = previousComments
                    vm.statePrependComment = true
                }

                LogUtils.iTag("CommentViewModel", "loadPreviousCommentList :${vm.stateDisplayComments.size}")

                vm.stateLoadPreviousLoading = false
                // A null hasPrev counts as no earlier page.
                vm.hasPrevious = data.hasPrev ?: false
                // A null or empty latestId keeps the old previousCursor instead of clearing it.
                if (!data.latestId.isNullOrEmpty()) {
                    vm.previousCursor = data.latestId
                }
    }

    override suspend fun emit(value: SelriTroRespData) {
        handlePreviousPage(value)
    }
}
