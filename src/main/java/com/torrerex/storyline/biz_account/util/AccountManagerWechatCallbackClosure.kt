/*
 * Finishes a WeChat authorization by exchanging the code through the repository for user info,
 * then always shows the repository's message on the UI thread. A result with no user id starts a
 * login in the account manager's init scope using the WeChat profile. A result with an id goes to
 * every login-state listener. A null result stops after the toast.
 */
package com.torrerex.storyline.biz_account.util

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AccountManagerWechatCallbackClosure(private val code: String) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = AccountManager.mRepository.fetchUserAndSync(code, isRegister = true)
        val userInfo = result.first
        ThreadUtils.runOnUiThread {
            CustomToastUtil.showTop(
                Utils.getApp(),
                result.second
            )
            // The toast above is shown even when no user came back.
            if (userInfo == null) {
                return@runOnUiThread
            }
            if (userInfo.userId == null) {
                // No account yet: log in with the WeChat profile
                AccountManager.mInitScope.launch {
                    AccountManager.login(
                        Utils.getApp(),
                        authAvatarPath = userInfo.wechatAvatarUrl,
                        authNickname = userInfo.wechatNickname,
                        authOpenId = userInfo.wechatOpenId,
                        authUnionId = userInfo.wechatUnionId
                    )
                }
            } else {
                for (listener in AccountManager.mOnLoginStateChangedList) {
                    listener.onChanged(userInfo)
                }
            }
        }
    }
}
