/*
 * Adds an expression from a local path for a logged-in user, or starts login otherwise; run as a
 * suspend lambda taking a CoroutineScope, it sets addedState to true on success and shows a toast
 * with the outcome.
 */
package com.torrerex.storyline.biz_mainpage.mine.expression

import android.content.Context
import android.text.TextUtils
import androidx.compose.runtime.MutableState
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope
import app.storyline.EmojiRepository

class AddExpressionCoroutine(
    private val context: Context,
    private val path: String,
    private val addedState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (AccountManager.isLogin()) {
            // The name is the text after the last slash: "a/b/smile.gif" gives "smile.gif", and a
            // path without slashes is used whole.
            val expressionName = path.split("/").last()
            val (result, msg) = EmojiRepository.addExpression(
                path,
                expressionName
            )
            val applicationContext = context.applicationContext
            if (result) {
                addedState.value = true
                CustomToastUtil.showTop(applicationContext, "添加表情成功")
            } else if (!TextUtils.isEmpty(msg)) {
                CustomToastUtil.showTop(applicationContext, msg)
            }
        } else {
            AccountManager.login(context)
        }
    }

}
