/*
 * Suspend block for the message entry: signed-in users go to the message screen, and everyone else
 * is sent to login.
 */
package app.mine.ui

import android.content.Context

import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.mine.message.MessageActivity

import kotlinx.coroutines.CoroutineScope

class MessageEntryClickHandler(
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A signed-out user never reaches the message screen from here.
        if (AccountManager.isLogin()) {
            MessageActivity.start(context)
        } else {
            AccountManager.login(context)
        }
    }
}
