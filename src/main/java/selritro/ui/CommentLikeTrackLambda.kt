/*
 * Builds and sends the content_item_comment_like analytics event for a top-level comment. It takes
 * page and from_page from the last page info and the other fields from the comment entity.
 */
package selritro.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_account.util.AccountManager

/**
 * 评论点赞埋点函数
 */
private class CommentLikeTrackLambda(
    private val isLiked: Boolean,
    private val entity: CommentEntity,
    private val trackExtras: Map<String, Any?>?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()

        // click_type is the negation of isLiked, so isLiked=false sends click_type=true. is_reply
        // is fixed to false, and comment_source is "d" only when ir equals 1, otherwise "user".
        val trackData = mutableMapOf<String, Any?>(
            "page" to lastPageInfo?.get("page"),
            "from_page" to lastPageInfo?.get("from_page"),
            "click_type" to !isLiked,
            "content" to entity.documents,
            "is_reply" to false,
            "comment_area_type" to "drama_review_comment",
            "user_identity" to AccountManager.getUserIdentity(entity.identifyType),
            "comment_source" to (if (entity.ir == 1) "d" else "user"),
            "comment_id" to entity.reviewId,
        )

        // 添加额外的透传参数
        trackExtras?.let { trackData.putAll(it) }

        // The extras are merged after the fixed keys, so an extra with the same key, such as page,
        // replaces the built value; a null trackExtras adds nothing.
        OneTrackAnalytics.track(
            "content_item_comment_like",
            trackData
        )
    }
}
