/*
 * Loads the locally stored user from the repository, caches a non-null result in
 * AccountManager.mUserInfo and returns it, while null leaves the cache as it was.
 */
package com.torrerex.storyline.biz_account.util

import com.torrerex.storyline.base_data.account.entity.UserInfo
import kotlinx.coroutines.CoroutineScope

internal class AccountManagerGetUserInfoWithBlockClosure : suspend (CoroutineScope) -> UserInfo? {

    override suspend fun invoke(scope: CoroutineScope): UserInfo? =
        AccountManager.mRepository.getLocalUserInfo()?.also {
            AccountManager.mUserInfo = it
        }
}
