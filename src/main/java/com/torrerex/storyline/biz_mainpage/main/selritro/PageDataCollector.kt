/*
 * Applies one page of comments from the response to the view model. It drops blocked threads using
 * the reported ids for model.oneId, skips any comment whose reviewId already appears among the
 * displayed comments or replies, and appends the rest. It then clears the next-page loading flag
 * and updates hasNext and the cursor.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.SelriTroRespData

import app.comment.CommentReportManager

import kotlinx.coroutines.flow.FlowCollector

class PageDataCollector(
    private val model: SelriTroViewModel
) : FlowCollector<SelriTroRespData> {
    override suspend fun emit(value: SelriTroRespData) {
        val comments = value.allComments.orEmpty()
        val reportedIds = CommentReportManager.loadReportedFilmReviews(model.oneId)
        val filteredComments = model.filterBlockedCommentThreads(comments, reportedIds)
        val newItems = filteredComments.filter { comment ->
            model.stateDisplayComments.none {
                when (it) {
                    is CommentDisplayItem.Comment -> it.comment.reviewId == comment.reviewId
                    is CommentDisplayItem.Reply -> it.reply.reviewId == comment.reviewId
                    else -> false
                }
            }
        }
        model.appendComments(newItems)
        model.stateLoadNextLoading = false
        model.hasNext = (value.hasNext == true)
        // An empty or missing oldestId keeps the previous cursor, so the next request reuses it.
        if (!value.oldestId.isNullOrEmpty()) {
            model.nextCursor = value.oldestId
        }
    }
}
