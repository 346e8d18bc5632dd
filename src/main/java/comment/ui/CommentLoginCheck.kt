/*
 * Works as a suspend function object that, when invoked, opens the comment input for the model's
 * current item or handles a logged-out user. When logged in, the text in mInputText seeds the
 * dialog, and each submission is launched in the scope given at construction rather than the scope
 * passed to invoke.
 */
package comment.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import app.comment.CommentInputManager

import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel

import login.LoginSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements the suspend (CoroutineScope) -> Unit function type, so an instance can be passed
 * wherever such a block is expected.
 */
class CommentLoginCheck(
    private val context: Context,
    private val model: CommentViewModel,
    private val mInputText: MutableState<String>,
    private val scope: CoroutineScope
) : suspend (CoroutineScope) -> Unit {
    /**
     * 已登录时打开评论输入框，提交后发表评论；未登录时在播放页交给页面处理，其他页面跳转登录
     */
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        if (AccountManager.isLogin()) {
            // mInputText.value is read once, when the dialog opens, as its starting text.
            CommentInputManager.openCommentInput(
                model.oneId,
                model.episodeId,
                mInputText.value,
                context
            ) { text, replyTo, topicIds, topicNames ->
                scope.launch(
                    block = SubmitCommentWithoutTracking(
                        model, text, replyTo, topicIds, topicNames, mInputText
                    )
                )
            }
        } else {
            // The safe cast yields null for any context that is not itself a PlayDetailActivity,
            // and that case falls through to login.
            val activity = context as? PlayDetailActivity

            if (activity != null) {
                activity.switchOrientation()
            } else {
                // Passes LoginSource.COMMENT as the login source.
                AccountManager.login(context, loginSource = LoginSource.COMMENT)
            }
        }
    }
}
