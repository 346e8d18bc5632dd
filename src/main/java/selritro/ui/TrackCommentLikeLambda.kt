/*
 * Sends a like-click analytics event for a reply under a comment. The event merges the last page's
 * page fields, the reply and comment text, and the reply's identity, source and id with any extra
 * parameters.
 */
package selritro.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_account.util.AccountManager

internal class TrackCommentLikeLambda(
  private val liked: Boolean,
  private val reply: CommentReplyEntity,
  private val comment: CommentEntity,
  private val extra: Map<String, Any?>?
) {
  suspend fun execute() {
    val lastPageInfo: Map<String, Any?>? = OneTrackAnalytics.lastPageInfo()
    // click_type is the inverse of liked, so a currently liked reply reports false. comment_source
    // is "d" only when ir equals 1.
    val eventParams = mutableMapOf<String, Any?>(
      "page" to lastPageInfo?.get("page"),
      "from_page" to lastPageInfo?.get("from_page"),
      "click_type" to !liked,
      "content" to reply.documents,
      "is_reply" to true,
      "from_comment_content" to comment.documents,
      "comment_area_type" to "drama_review_comment",
      "user_identity" to AccountManager.getUserIdentity(reply.identifyType),
      "comment_source" to if (reply.ir == 1) "d" else "user",
      "comment_id" to reply.reviewId
    )
    // putAll runs after the built-in entries, so extra keys with the same name replace them. A
    // null extra adds nothing.
    extra?.also(eventParams::putAll)
    OneTrackAnalytics.track(
        eventName = "content_item_comment_like",
        eventParams = eventParams
    )
  }
}
