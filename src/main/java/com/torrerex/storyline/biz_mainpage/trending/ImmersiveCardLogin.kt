package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope

// Starts the login flow from the current card's context, if any
internal class ImmersiveCardLogin(
    private val adapter: ImmersivePageAdapter
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is not used; only the adapter's current holder decides whether login starts.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Does nothing when there is no current holder or no context, so login is skipped
        // silently.
        adapter.curHolder?.itemView?.context?.let {
            // Login is started with the card's item view context.
            AccountManager.login(it)
        }
    }
}
