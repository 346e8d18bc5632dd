/*
 * Sends one analytics event when a user likes or unlikes a reply under a drama review comment.
 * Calling the object builds a parameter map from the last page info, the reply, its parent comment
 * and the user's identity. It then merges the manager's extra tracking parameters and records the
 * event.
 */
package drama.detail.ui

import app.selritro.SelriTroManager
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_account.util.AccountManager

internal class CommentLikeTrack(
    private val isLiked: Boolean,
    private val reply: CommentReplyEntity,
    private val comment: CommentEntity,
    private val viewModel: SelriTroManager
) {

    suspend operator fun invoke() {
        // pageInfo may be null, and then page and from_page are sent as null values.
        val pageInfo = OneTrackAnalytics.lastPageInfo()

        val params = mutableMapOf<String, Any?>(
            "page" to pageInfo?.get("page"),
            "from_page" to pageInfo?.get("from_page"),
            "click_type" to !isLiked,
            "content" to reply.documents,
            "is_reply" to true,
            "from_comment_content" to comment.documents,
            "comment_area_type" to "drama_review_comment",
            "user_identity" to AccountManager.getUserIdentity(reply.identifyType),
            "comment_source" to if (reply.ir == 1) "d" else "user",
            "comment_id" to reply.reviewId
        )

        // The merge runs after the base map, so any same-named key in trackParams overrides it; a
        // null trackParams adds nothing.
        viewModel.trackParams?.let { params.putAll(it) }
        OneTrackAnalytics.track("content_item_comment_like", params)
    }
}
