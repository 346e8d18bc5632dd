/*
 * Adapts AccountManager to AccountService. Each getter reads the current user info and returns
 * null when there is none; the user id is turned into a string.
 */
package account.impl

import account.AccountService
import com.torrerex.storyline.biz_account.util.AccountManager

class AccountServiceImpl : AccountService {
    override suspend fun getUserId(): String? = AccountManager.getUserInfo()?.userId?.toString()
    override suspend fun getPromoterId(): String? = AccountManager.getUserInfo()?.promoterId
    override suspend fun getToken(): String? = AccountManager.getUserInfo()?.token

    override fun observeLoginState(onStateChange: () -> Unit) {
        // Each call registers a fresh wrapper, so repeated calls add more listeners.
        AccountManager.registerLoginStateChanged(LoginStateCallback(onStateChange))
    }

    override suspend fun logout() {
        AccountManager.logout()
    }
}
