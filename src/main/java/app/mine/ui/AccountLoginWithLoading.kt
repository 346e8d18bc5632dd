/*
 * Runs account login while setting a Compose state flag, so UI observing that flag can show
 * progress around the call.
 */
package app.mine.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.CoroutineScope

class AccountLoginWithLoading(
    private val loading: MutableState<Boolean>,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Show loading while logging in
        loading.value = true
        // The flag stays true for as long as login suspends.
        AccountManager.login(context)
        // Hide loading once login returns
        loading.value = false
    }
}
