/*
 * Picks what a comment tap opens, based on login state and comment ownership.
 */
package comment.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.comment.CommentReportManager
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel

/**
 * 评论点击处理：未登录时先登录；自己的评论打开 trackOpen，否则打开举报面板
 */
suspend fun CommentLikeClickHandler(
    context: Context,
    isLiked: Boolean,
    viewModel: CommentViewModel,
    item: CommentEntity,
    trackOpen: MutableState<Boolean>,
    pageIsHome: Boolean,
    reportState: MutableState<Boolean>,
) {
    if (AccountManager.isLogin()){
        // Ownership is decided by matching the view model's current user id with the comment's
        // userId.
        if (viewModel.myUserIdState.longValue == item.userId) {
            trackOpen.value = true
        }else {
            // Home pages get the right-side panel and other pages the bottom sheet; both take the
            // episode and the comment's reviewId.
            if (pageIsHome) {
                CommentReportManager.showRightPanel(viewModel, context, viewModel.episodeId, item.reviewId)
            } else {
                CommentReportManager.showBottomSheet(viewModel, context, viewModel.episodeId, item.reviewId)
            }
        }
        setEvaluateVisible(reportState, false)
    } else {
        // A logged-out tap only starts login, so reportState is left as it is.
        AccountManager.login(context, isLiked)
    }
}
