/*
 * Reports a comment with a reason as the signed-in user. It emits the server's message text after
 * a 200 response.
 */
package app.comment

import com.torrerex.storyline.base_data.video.entity.ReportCommentRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.FlowCollector

class ReportCommentFlow(
  private val commentId: String,
  private val videoId: String,
  private val reason: String,
  private val repo: CommentRepository,
) : suspend (FlowCollector<String>) -> Unit {
  override suspend operator fun invoke(collector: FlowCollector<String>) {
    // This request takes the id as a Long. With no signed-in user it is 0.
    val userId = AccountManager.getUserInfo()?.userId ?: 0L
    val response = repo.api.report(
      ReportCommentRequestData(
        commentId,
        videoId,
        userId,
        reason
      )
    )
    check(response.code == 200) {
      response.msg.toString()
    }
    // Emits the response message, not its data field.
    collector.emit(response.msg)
  }
}
