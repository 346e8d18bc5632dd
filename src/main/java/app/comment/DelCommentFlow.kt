/*
 * Deletes one comment of a video as the signed-in user and emits the server's returned string
 * once. Any non-200 code fails the flow.
 */
package app.comment

import com.torrerex.storyline.base_data.video.entity.DelCommentRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.FlowCollector

class DelCommentFlow(
  private val commentId: String,
  private val videoId: String,
  private val repo: CommentRepository,
) : suspend (FlowCollector<String>) -> Unit {
  override suspend operator fun invoke(collector: FlowCollector<String>) {
    // Falls back to 0 with no signed-in user. The request takes the id as text, so that case sends
    // "0".
    val userId = AccountManager.getUserInfo()?.userId ?: 0L
    val response = repo.api.deleteComment(
      DelCommentRequestData(
        commentId,
        userId.toString(),
        videoId
      )
    )
    check(response.code == 200) {
      response.msg.toString()
    }
    // Null data on success emits an empty string rather than failing.
    collector.emit(response.data ?: "")
  }
}
