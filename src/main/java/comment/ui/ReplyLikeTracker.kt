/*
 * Sends the like analytics event for a reply. It carries the same content type, source label and
 * comment id as top-level likes, plus is_reply true and the parent's text as from_comment_content.
 */
package comment.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel

/**
 * 二级评论点赞埋点
 * track event: content_item_comment_like
 */
suspend fun replyLikeTracker(
    isLiked: Boolean,
    item: CommentReplyEntity,
    parent: CommentEntity,
    viewModel: CommentViewModel,
    screenStatus: String,
    imgList: List<*>,
    stickerList: List<*>
) {
    val trackPageInfo = OneTrackAnalytics.lastPageInfo()
    // Only the reply's own text is classified; the parent's text never affects content_type.
    val docContent = item.documents.trim()
    val imgContent = imgList.isNotEmpty()
    val stickerContent = stickerList.isNotEmpty()
    // Checked in order, so when text is present images beat stickers: blank text with images gives
    // picture, and blank text with no media gives an empty string.
    val contentType = when {
        docContent != "" && imgContent -> "text_picture"
        docContent != "" && stickerContent -> "text_sticker"
        imgContent -> "picture"
        stickerContent -> "sticker"
        docContent != "" -> "text"
        else -> ""
    }
    // click_type holds the negation of isLiked, and comment_source is "d" only when the reply's ir
    // equals 1.
    val trackParams = mutableMapOf<String, Any?>(
        "page" to trackPageInfo?.get("page"),
        "from_page" to trackPageInfo?.get("from_page"),
        "click_type" to !isLiked,
        "content" to item.documents,
        "is_reply" to true,
        "from_comment_content" to parent.documents,
        "item_chapter" to viewModel.mChapter,
        "item_position" to viewModel.mPosition,
        "comment_area_type" to "normal_comment",
        "user_identity" to AccountManager.getUserIdentity(item.identifyType),
        "screen_status" to screenStatus,
        "content_type" to contentType,
        "comment_source" to if (item.ir == 1) "d" else "user",
        "comment_id" to item.reviewId,
    )
    // Applied last, so view-model parameters override any fixed key.
    viewModel.mParams?.let { params ->
        trackParams.putAll(params)
    }
    OneTrackAnalytics.track("content_item_comment_like", trackParams)
}
