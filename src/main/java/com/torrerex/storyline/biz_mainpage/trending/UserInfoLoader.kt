/*
 * Fetches the current user info from the account manager when invoked and returns it untyped as
 * Any?.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope

class UserInfoLoader : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = AccountManager.getUserInfo()
}
