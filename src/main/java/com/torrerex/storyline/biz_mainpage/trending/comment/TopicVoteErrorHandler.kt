/*
 * On a failed topic vote, clears the stored choice and its local-adjustment flag and refreshes the
 * topic item. It then reports the failure through callback(false).
 */
package com.torrerex.storyline.biz_mainpage.trending.comment

import kotlinx.coroutines.flow.FlowCollector

// 话题投票失败

class TopicVoteErrorHandler(
    private val viewModel: CommentViewModel,
    private val callback: (Boolean) -> Unit
) : suspend (FlowCollector<Boolean>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Boolean>, e: Throwable) {
        viewModel.stateUserChoice = null
        viewModel.stateTopicVoteAdjustedLocally = false
        viewModel.refreshTopicItem()
        callback(false)
    }
}
