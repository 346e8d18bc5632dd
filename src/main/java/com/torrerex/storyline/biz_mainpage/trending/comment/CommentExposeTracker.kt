/*
 * Sends one analytics event recording that a comment was shown. It is written as a suspend
 * function of a coroutine scope, so it can be launched directly. The event's property map combines
 * the last page info, the chapter and position held by the view model, and this comment's details.
 */
package com.torrerex.storyline.biz_mainpage.trending.comment

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope

// 评论曝光埋点

class CommentExposeTracker(
    private val sourceFlag: Int,
    private val viewModel: CommentViewModel,
    private val userId: Int?,
    private val isReply: Boolean,
    private val content: String,
    private val commentId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val mLastPage = OneTrackAnalytics.lastPageInfo()
        // The fixed keys are filled first and the view model's extra params are added after them.
        // So if a params key matches a fixed key, the params value wins.
        val properties = mapOf(
            "page" to mLastPage?.get("page"), // 当前页面
            "from_page" to mLastPage?.get("from_page"), // 来源页面
            "item_chapter" to viewModel.mChapter,
            "item_position" to viewModel.mPosition,
            "comment_area_type" to "normal_comment", // 模块评论
            "user_identity" to AccountManager.getUserIdentity(userId),
            "is_reply" to isReply, // 是否二级评论
            "content" to content, // 评论内容
            "comment_source" to if (sourceFlag == 1) "d" else "user",
            "comment_id" to commentId, // 评论ID
        ).toMutableMap().apply {
            viewModel.mParams?.let { putAll(it) } // 附加埋点参数
        }
        OneTrackAnalytics.track("content_item_comment_expose", properties)
    }
}
