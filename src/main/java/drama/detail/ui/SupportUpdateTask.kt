/*
 * Sends a content_item_comment_like event for a drama review comment. The event is built from the
 * last page info, the comment's text, id and source, and the user's identity, then extended with
 * the manager's tracking parameters.
 */
package drama.detail.ui

import app.selritro.SelriTroManager
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_account.util.AccountManager

class SupportUpdateTask(
    private val liked: Boolean,
    private val comment: CommentEntity,
    private val manager: SelriTroManager,
) {
    suspend operator fun invoke() {
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        // click_type records the negation of liked, and is_reply is always false. comment_source
        // is d only when ir equals 1, and user for every other value.
        val params = mutableMapOf<String, Any?>(
            "page" to lastPageInfo?.get("page"),
            "from_page" to lastPageInfo?.get("from_page"),
            "click_type" to !liked,
            "content" to comment.documents,
            "is_reply" to false,
            "comment_area_type" to "drama_review_comment",
            "user_identity" to AccountManager.getUserIdentity(comment.identifyType),
            "comment_source" to (if (comment.ir == 1) "d" else "user"),
            "comment_id" to comment.reviewId
        )
        // Added last, so manager keys override any same-named fixed field. A null map adds
        // nothing.
        manager.trackParams?.let { params.putAll(it) }
        OneTrackAnalytics.track("content_item_comment_like", params)
    }
}
