/*
 * Sends the like analytics event for a top-level comment. Besides the shared fields, it adds a
 * content type derived from the text and media lists, a source label and the comment id.
 */
package comment.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel

/**
 * 一级评论点赞埋点
 * track event: content_item_comment_like
 */
suspend fun commentLikeTracker(
    isLiked: Boolean,
    item: CommentEntity,
    viewModel: CommentViewModel,
    screenStatus: String,
    imgList: List<*>,
    stickerList: List<*>
) {
    val trackPageInfo = OneTrackAnalytics.lastPageInfo()
    // Trimmed so text made only of whitespace counts as no text.
    val docContent = item.documents.trim()
    val imgContent = imgList.isNotEmpty()
    val stickerContent = stickerList.isNotEmpty()

    // The first match wins, so images outrank stickers: text "hi" with one image and one sticker
    // gives text_picture, no text with only a sticker gives sticker, and nothing at all gives an
    // empty string.
    val contentType = when {
        docContent != "" && imgContent -> "text_picture"
        docContent != "" && stickerContent -> "text_sticker"
        imgContent -> "picture"
        stickerContent -> "sticker"
        docContent != "" -> "text"
        else -> ""
    }

    val trackParams = mutableMapOf<String, Any?>(
        "page" to trackPageInfo?.get("page"),
        "from_page" to trackPageInfo?.get("from_page"),
        "click_type" to !isLiked,
        "content" to item.documents,
        "is_reply" to false,
        "item_chapter" to viewModel.mChapter,
        "item_position" to viewModel.mPosition,
        "comment_area_type" to "normal_comment",
        "user_identity" to AccountManager.getUserIdentity(item.identifyType),
        "screen_status" to screenStatus,
        "content_type" to contentType,
        "comment_source" to if (item.ir == 1) "d" else "user",
        "comment_id" to item.reviewId,
    )
    // Merged last, overriding any fixed key it repeats.
    viewModel.mParams?.let { params ->
        trackParams.putAll(params)
    }
    OneTrackAnalytics.track("content_item_comment_like", trackParams)
}
