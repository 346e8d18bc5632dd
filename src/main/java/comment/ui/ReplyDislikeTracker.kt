/*
 * Sends the dislike analytics event for a reply, with is_reply true and the parent comment's text
 * added as from_comment_content; the rest mirrors commentDislikeTracker.
 */
package comment.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel

/**
 * 二级评论点踩埋点
 * track event: content_item_comment_dislike
 */
suspend fun replyDislikeTracker(
    isDisliked: Boolean,
    item: CommentReplyEntity,
    parent: CommentEntity,
    viewModel: CommentViewModel,
    screenStatus: String
) {
    // If no page info is recorded, page and from_page go out as null.
    val trackPageInfo = OneTrackAnalytics.lastPageInfo()
    // user_identity comes from the reply's own identifyType, not the parent's.
    val trackParams = mutableMapOf<String, Any?>(
        "page" to trackPageInfo?.get("page"),
        "from_page" to trackPageInfo?.get("from_page"),
        "diancai_click_type" to !isDisliked,
        "content" to item.documents,
        "is_reply" to true,
        "from_comment_content" to parent.documents,
        "item_chapter" to viewModel.mChapter,
        "item_position" to viewModel.mPosition,
        "comment_area_type" to "normal_comment",
        "user_identity" to AccountManager.getUserIdentity(item.identifyType),
        "screen_status" to screenStatus,
    )
    // Extra view-model parameters are applied last and override matching keys.
    viewModel.mParams?.let { params ->
        trackParams.putAll(params)
    }
    // Uses the same event name as top-level dislikes; is_reply tells them apart.
    OneTrackAnalytics.track("content_item_comment_dislike", trackParams)
}
