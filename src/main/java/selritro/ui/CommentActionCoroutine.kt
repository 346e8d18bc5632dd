/*
 * Suspend function object that, when invoked, opens the report dialog for one comment if the user
 * is logged in and then passes false to the given state through resetFlag; otherwise it only
 * starts login.
 */
package selritro.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import app.selritro.ReportDialogHelper
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel

/**
 * 评论举报处理协程
 */
private class CommentActionCoroutine(
    private val context: Context,
    private val model: SelriTroViewModel,
    private val entity: CommentEntity,
    private val state: MutableState<Boolean>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        if (AccountManager.isLogin()) {
            ReportDialogHelper.instance.showReportDialog(
                context = context,
                resourceId = model.oneId,
                targetId = entity.reviewId
            )

            // This call comes after the report dialog call and sits only in the logged-in branch,
            // so a logged-out user's state is not touched.
            state.resetFlag(false)
        } else {
            AccountManager.login(context)
        }
    }
}
