/*
 * Adds the emoji whose URL is read from selectedEmojiUrl to the logged-in user's collection
 * through EmojiRepository, then reports the outcome in a toast at the top of the screen. A user
 * who is not logged in is sent to the login flow instead.
 */
package comment.ui

import android.content.Context
import android.text.TextUtils
import androidx.compose.runtime.MutableState
import app.storyline.EmojiRepository
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope

class AddEmojiCoroutine(
    private val context: Context,
    private val isDarkMode: Boolean,
    private val selectedEmojiUrl: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (AccountManager.isLogin()) {
            // The file name is the text after the last slash, so a/b/smile.png gives smile.png. A
            // URL with no slash is used whole.
            val fileName = getSelectedEmojiUrl(selectedEmojiUrl).split("/").last()

            val (success, error) = EmojiRepository.paymentRepository.addEmoji(
                getSelectedEmojiUrl(selectedEmojiUrl),
                fileName
            )
            if (success) {
                CustomToastUtil.showTop(context.applicationContext, "添加表情成功")
            } else if (!TextUtils.isEmpty(error)) {
                CustomToastUtil.showTop(context.applicationContext, error)
            }
        } else {
            AccountManager.login(context, isDarkMode)
        }
    }
}
