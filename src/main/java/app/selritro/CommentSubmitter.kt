/*
 * Submits a comment as a suspend function of a CoroutineScope. It returns at once if a publish is
 * already running and sends logged-out users to login. Otherwise it shows a non-cancelable loading
 * dialog, resolves the images through CommentIdsCollector and feeds them to the comment-creation
 * flow. The shared publishing flag is set here and reset by CommentPublisher.
 */
package app.selritro

import android.graphics.drawable.ColorDrawable
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ActivityUtils
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import login.LoginSource
import res.LayoutRes

class CommentSubmitter(
    private val text: String,
    private val recommendation: Int,
    private val images: List<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (SelriTroInputManager.publishing) return
        val isLogin = AccountManager.isLogin()
        if (!isLogin) {
            ActivityUtils.getTopActivity()?.let {
                AccountManager.login(
                    it,
                    loginSource = LoginSource.COMMENT
                )
            }
            // This returns before publishing is set, so a login detour leaves later submissions
            // unblocked.
            return
        }
        SelriTroInputManager.publishing = true

        val dialog = AlertDialog.Builder(ActivityUtils.getTopActivity())
            .setView(LayoutRes.dialog_loading)
            .setCancelable(false)
            .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(0))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        dialog.show()



        val uid = (AccountManager.getUserInfo()?.userId ?: 0L)
        val comments = CommentIdsCollector(
            images, uid
        ).collect()
        // Errors from the flow go to PublishErrorHandler and emissions go to CommentPublisher,
        // which gets the full resolved strings while the server gets only the last segment, e.g.
        // "a/b/c.jpg" becomes "c.jpg".
        SelriTroInputManager.inputStore.createComment(
            SelriTroInputManager.oneId,
            text.trim(),
            // only the last path segment of each resolved image is sent
            comments.map { it.split("/").last() },
            recommendation,
            SelriTroInputManager.reviewId
        ).catch(
            PublishErrorHandler(dialog)
        ).collect(CommentPublisher(dialog, recommendation, text, comments))
    }
}
