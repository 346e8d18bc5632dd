/*
 * Reports whether AccountManager currently has user info, and writes that answer into
 * AccountManager.mIsLogin before returning it.
 */
package com.torrerex.storyline.biz_account.util

import kotlinx.coroutines.CoroutineScope

internal class AccountManagerIsLoginWithBlockClosure : suspend (CoroutineScope) -> Boolean {

    /**
     * @return : 是否已登录
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        (AccountManager.getUserInfo() != null).also {
            AccountManager.mIsLogin = it
        }
}
