/*
 * Asks the API to set or clear the featured flag of a comment at the given position. It emits
 * whether the call succeeded.
 */
package app.comment

import com.torrerex.storyline.base_data.video.entity.FeaturedCommentRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.FlowCollector

class FeaturedCommentFlow(
  private val videoId: String,
  private val commentId: String,
  private val featured: Boolean,
  private val position: Long,
  private val repo: CommentRepository,
) : suspend (FlowCollector<Boolean>) -> Unit {
  override suspend operator fun invoke(collector: FlowCollector<Boolean>) {
    val userId = AccountManager.getUserInfo()?.userId ?: 0L
    val response = repo.api.featured(
      FeaturedCommentRequestData(
        videoId,
        commentId,
        featured,
        userId.toString(),
        position
      )
    )
    // Nothing is checked or thrown here. Only code 200 yields true, and any other code emits
    // false, so callers must branch on the value.
    collector.emit(response.code == 200)
  }
}
