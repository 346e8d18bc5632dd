/*
 * Checks, after a WeChat unbind request, whether the binding is gone. It re-reads the current
 * user's WeChat info from the repository. Then, on the UI thread, it either shows a failure toast,
 * or shows the repository's message and notifies each login-state listener.
 */
package com.torrerex.storyline.biz_account.util

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import kotlinx.coroutines.CoroutineScope

class AccountManagerUnbindWechatClosure : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val repository = AccountManager.mRepository
        val userInfo = AccountManager.getUserInfo()
        // Only the user id is filled in. The first item of the returned pair is the refreshed user
        // or null, and the second is the text shown on success.
        val result = repository
            .getUserWithWechatInfo(
                userInfo?.userId.toString(),
                "",
                "",
                ""
            )
        val user = result.first
        ThreadUtils.runOnUiThread {
            // A missing user, or a nickname that is still present, means the WeChat binding was not removed
            if (user == null || !user.wechatNickname.isNullOrEmpty()) {
                CustomToastUtil.showTop(
                    Utils.getApp(),
                    "解绑失败"
                )
            } else {
                CustomToastUtil.showTop(
                    Utils.getApp(),
                    result.second
                )
                for (listener in AccountManager.mOnLoginStateChangedList) {
                    listener.onChanged(user)
                }
            }
        }
    }
}
