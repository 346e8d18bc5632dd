/*
 * Suspend block that starts the account login flow for the given context each time it is invoked,
 * ignoring the scope.
 */
package app.mine.ui

import android.content.Context

import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.CoroutineScope

class LoginLauncher(
    val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AccountManager.login(context)
    }
}
