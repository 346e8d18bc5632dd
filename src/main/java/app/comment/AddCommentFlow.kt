/*
 * Posts a comment or reply on a video through the repository API and emits the created comment
 * once. The author fields come from the signed-in account. Each invocation sends one request.
 */
package app.comment

import com.torrerex.storyline.base_data.video.entity.AddCommentRequestData
import com.torrerex.storyline.base_data.video.entity.CommentAddData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.FlowCollector

class AddCommentFlow(
  private val requestData: String,
  private val videoId: String,
  private val parentId: String?,
  private val content: String,
  private val extra1: String,
  private val extra2: String,
  private val images: List<String>,
  private val tags: List<String>,
  private val repo: CommentRepository,
) : suspend (FlowCollector<CommentAddData>) -> Unit {
  override suspend operator fun invoke(collector: FlowCollector<CommentAddData>) {
    // Each line reads the account info again. With no signed-in user the request is still sent,
    // with user id 0 and an empty name and avatar.
    val userId = AccountManager.getUserInfo()?.userId ?: 0L
    val userName = AccountManager.getUserInfo()?.userName ?: ""
    val userImage = AccountManager.getUserInfo()?.avatarUrl ?: ""
    val response = repo.api.addComment(AddCommentRequestData(requestData, videoId, parentId, content, userId, userName, userImage, extra1, extra2, "", images, tags))
    // A non-200 code throws IllegalStateException carrying the server message, so nothing is
    // emitted. A 200 with null data also throws, with "no data".
    check(response.code == 200) {
      response.msg.toString()
    }
    collector.emit(response.data ?: error("no data"))
  }
}
