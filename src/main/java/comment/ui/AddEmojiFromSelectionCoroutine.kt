/*
 * Sends the emoji URL held in the confirm-dialog state to EmojiRepository as an add request for a
 * logged-in user, and shows the result in a toast at the top of the screen. A logged-out user gets
 * the login flow, and no request is made.
 */
package comment.ui

import android.content.Context
import android.text.TextUtils
import androidx.compose.runtime.MutableState
import app.storyline.EmojiRepository
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope

class AddEmojiFromSelectionCoroutine(
    private val context: Context,
    private val isDarkMode: Boolean,
    private val showConfirmDialog: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (AccountManager.isLogin()) {
            // The file name is the last slash-separated segment of the URL.
            val fileName = getConfirmEmojiUrl(showConfirmDialog).split("/").last()

            val (success, error) = EmojiRepository.paymentRepository.addEmoji(
                getConfirmEmojiUrl(showConfirmDialog),
                fileName
            )
            // A failure whose error text is null or empty shows no toast, so the user sees no
            // message.
            if (success) {
                CustomToastUtil.showTop(
                    context.applicationContext,
                    "添加表情成功"
                )
            } else if (!TextUtils.isEmpty(error)) {
                CustomToastUtil.showTop(
                    context.applicationContext,
                    error
                )
            }
        } else {
            AccountManager.login(context, isDarkMode)
        }
    }
}
