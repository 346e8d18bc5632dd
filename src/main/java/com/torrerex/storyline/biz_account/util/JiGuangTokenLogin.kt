/*
 * Logs in with a JiGuang verification token plus optional WeChat profile fields through
 * AccountManager.loginByToken. A null user shows a short login-failed toast on the UI thread,
 * while success closes the JiGuang login screen.
 */
package com.torrerex.storyline.biz_account.util

import android.widget.Toast
import app.res.Strings
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.blankj.utilcode.util.ThreadUtils
import com.torrerex.dependencies.utils.CustomToastUtil
import kotlinx.coroutines.CoroutineScope

class JiGuangTokenLogin(
    private val content: String?,
    private val wechatAvatar: String?,
    private val wechatNickname: String?,
    private val wechatOpenId: String?,
    private val wechatUnionId: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val userInfo = AccountManager.loginByToken(
            content!!,
            wechatAvatar,
            wechatNickname,
            wechatOpenId,
            wechatUnionId
        )
        if (userInfo == null) {
            ThreadUtils.runOnUiThread {
                CustomToastUtil.showTop(
                    AccountManager.mContext,
                    Strings.text_account_login_failed,
                    Toast.LENGTH_SHORT
                )
            }
        } else {
            // Any exception from closing the auth screen is caught and dropped.
            kotlin.runCatching {
                JVerificationInterface.dismissLoginAuthActivity()
            }
        }
    }
}
