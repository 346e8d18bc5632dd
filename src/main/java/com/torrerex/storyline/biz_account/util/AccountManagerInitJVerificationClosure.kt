/*
 * Sets up the JVerification one-touch login SDK, but only when nobody is logged in and
 * AccountManager allows JG login. If the init callback reports code 8000, it starts a pre-login
 * whose result is only logged.
 */
package com.torrerex.storyline.biz_account.util

import android.content.Context
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CoroutineScope

/**
 * 初始化一键登录
 */
internal class AccountManagerInitJVerificationClosure(
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (!AccountManager.isLogin() && AccountManager.shouldUseJGLogin()) {
            JVerificationInterface.init(context) { code, msg ->
                LogUtils.eTag("AccountManager", "code = $code, msg = $msg")
                if (code == 8000) {
                    JVerificationInterface.preLogin(context, 5000) { code, content, operatorReturn ->
                        LogUtils.iTag(
                            "AccountManager",
                            "preLogin : code=$code, content=$content, operatorReturn=$operatorReturn"
                        )
                    }
                }
            }
            // Debug mode is switched off straight after init is requested, without waiting for the
            // init callback.
            JVerificationInterface.setDebugMode(false)
        }
    }
}
