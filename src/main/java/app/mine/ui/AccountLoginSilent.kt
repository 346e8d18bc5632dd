/*
 * Runs account login with the stored context when invoked as a suspend function value.
 */
package app.mine.ui

import android.content.Context

import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.CoroutineScope

class AccountLoginSilent(private val context: Context) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until login returns; the scope goes unused.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        AccountManager.login(context)
    }
}
