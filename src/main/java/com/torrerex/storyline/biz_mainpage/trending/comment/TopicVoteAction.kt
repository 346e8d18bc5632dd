/*
 * Suspending vote action; failures from the server flow go to TopicVoteErrorHandler and emitted
 * values to TopicVoteResultCollector, both sharing the model and onResult.
 */
package com.torrerex.storyline.biz_mainpage.trending.comment

import android.content.Context
import com.torrerex.storyline.base_data.video.entity.CommentTopicInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import login.LoginSource

/** 选项投票：未登录时先去登录；已登录则先本地更新选择，再提交服务端 */
class TopicVoteAction(
    private val context: Context,
    private val onResult: (Boolean) -> Unit,
    private val model: CommentViewModel,
    private val choice: Int,
    private val info: CommentTopicInfo
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!AccountManager.isLogin()) {
            AccountManager.login(context, loginSource = LoginSource.COMMENT)
            // False tells the caller no vote was sent; nothing here resubmits it after login.
            onResult(false)
            return
        }
        // Both fields are set before refreshTopicItem so the redraw shows the new choice before
        // the server replies.
        model.stateUserChoice = choice
        model.stateTopicVoteAdjustedLocally = true
        model.refreshTopicItem()
        // Because catch comes before collect, it only handles upstream errors, not errors thrown
        // inside the collector.
        model.repository.submitTopicVote(
            model.oneId, model.episodeId, info.topicId, choice
        ).catch(TopicVoteErrorHandler(model, onResult)).collect(TopicVoteResultCollector(model, onResult))
    }
}
