/*
 * Passes the vote result to the callback. The topic item is refreshed first, but only when the
 * result is true.
 */
package com.torrerex.storyline.biz_mainpage.trending.comment

import kotlinx.coroutines.flow.FlowCollector

// 话题投票结果

class TopicVoteResultCollector(
    private val viewModel: CommentViewModel,
    private val callback: (Boolean) -> Unit
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) = with(receiver = viewModel) {
        if (value) viewModel.refreshTopicItem()
        callback(value)
    }
}
