/*
 * Suspend block that refreshes the name through AccountManager and stores it in savedState,
 * turning a null result into an empty string.
 */
package app.mine.ui

import androidx.compose.runtime.MutableState

import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.CoroutineScope

class RefreshNameLambda(private val savedState: MutableState<String>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        savedState.value = AccountManager.refreshName().orEmpty()
    }
}
