/*
 * Binds WeChat to the signed-in account: it resolves the WeChat user from the code through the
 * repository, then asks the repository to attach that nickname and those ids to the current user
 * id, toasting the outcome on the UI thread.
 */
package com.torrerex.storyline.biz_account.util

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import kotlinx.coroutines.CoroutineScope

internal class AccountManagerBindWechatClosure(
    private val code: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Only the first element of the returned pair is used; a null user stops here with a
        // failure toast and no bind request.
        val userInfo = AccountManager.mRepository.fetchUserAndSync(code, false).first
        if (userInfo == null) {
            ThreadUtils.runOnUiThread {
                CustomToastUtil.showTop(Utils.getApp(), "绑定失败")
            }
            return
        }
        val entity = AccountManager.mRepository.getUserWithWechatInfo(
            AccountManager.getUserInfo()?.userId.toString(),
            userInfo.wechatNickname,
            userInfo.wechatOpenId,
            userInfo.wechatUnionId
        )
        val first = entity.first
        ThreadUtils.runOnUiThread {
            CustomToastUtil.showTop(Utils.getApp(), entity.second)
            // Listeners receive the returned entity only when it carries a userId, while the toast
            // with the second element shows either way.
            if (first?.userId != null) {
                AccountManager.mOnLoginStateChangedList.forEach { it.onChanged(first) }
            }
        }
    }
}
