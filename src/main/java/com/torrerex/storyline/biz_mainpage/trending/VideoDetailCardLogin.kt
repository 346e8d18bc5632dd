/*
 * A suspend function object that, when invoked, starts login with the context of the adapter's
 * current holder's view, and does nothing if any link is null.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.CoroutineScope

internal class VideoDetailCardLogin(
    private val adapter: VideoDetailAdapter
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        adapter.curHolder?.itemView?.context?.let{
            AccountManager.login(it)
        }
    }
}
