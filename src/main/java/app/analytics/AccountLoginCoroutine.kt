/*
 * Runs as a suspend function over a CoroutineScope and refreshes user info only when
 * AccountManager reports a login, so it can be passed wherever such a block is expected.
 */
package app.analytics

import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope

/**
 * 账号登录协程
 *
 * 判断账号登录状态，已登录状态下，进行刷新用户信息
 */
class AccountLoginCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // 检查用户是否已登录
        if (AccountManager.isLogin()) {
            // 若已登录则刷新用户信息
            AccountManager.refreshUserInfo()
        }
    }
}
