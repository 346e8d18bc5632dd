/*
 * Wraps the account login check as a suspend function of CoroutineScope; the scope is ignored and
 * the result is returned as is.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope

/**
 * 查询登录状态
 */
internal class ImmersiveVideoCardInitViewEventIsLoginClosure3x1 : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return AccountManager.isLogin()
    }
}
