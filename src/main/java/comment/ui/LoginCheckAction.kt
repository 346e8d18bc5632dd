/*
 * Runs before the expression menu opens. For a logged-in account it caps
 * ExpressionStore.remainingCount() at 9, stores the result in emojiExpressionCount, and opens the
 * menu only when that count is positive. Otherwise it calls AccountManager.login.
 */
package comment.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope
import store.ExpressionStore

/**
 * 功能：打开表情菜单前检查登录状态和可添加的表情数量，未登录时跳转登录
 */
class LoginCheckAction(
    private val context: Context,
    //表情菜单列表显示状态
    private val emojiExpressionMenu: MutableState<Boolean>?,
    //可添加的表情数量
    private val emojiExpressionCount: MutableIntState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (AccountManager.isLogin()) {
            val remaining = ExpressionStore.remainingCount()
            // 最多 9 个
            setEmojiExpressionCount(emojiExpressionCount, if (remaining > 9) 9 else remaining)
            // Reads back the stored count. A count of zero or below shows a toast and leaves the
            // menu closed.
            if (getEmojiExpressionCount(emojiExpressionCount) <= 0) {
                CustomToastUtil.showTop(context, "\u8868\u60c5\u6570\u91cf\u5df2\u8fbe\u4e0a\u9650")
                return
            }
            // With a null menu state, the count is still updated but nothing opens.
            emojiExpressionMenu?.value = true
            return
        }
        AccountManager.login(context)
    }
}
