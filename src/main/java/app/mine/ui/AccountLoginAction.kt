/*
 * Packages account login as a suspend function value that callers invoke with a coroutine scope.
 */
package app.mine.ui

import android.content.Context

import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.CoroutineScope

class AccountLoginAction(private val context: Context) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is ignored; login receives only the context.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        AccountManager.login(context)
    }
}
