/*
 * Adapts AccountManager and AccountActivity to IBizAccountInterface: login opens the activity,
 * token and user id are read from the stored UserInfo, and login-state changes reach a no-argument
 * callback.
 */
package com.torrerex.storyline.biz_account

import android.content.Context
import com.torrerex.dependencies.interfaze.account.IBizAccountInterface
import com.torrerex.storyline.biz_account.presentation.screen.AccountActivity
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.runBlocking

class IBizAccountInterfaceImpl : IBizAccountInterface {

    override fun startLoginActivity(context: Context) {
        AccountActivity.startActivity(context)
    }

    override val loginToken: String
        get() = runBlocking {
            AccountManager.getUserInfo()?.token.orEmpty()
        }

    override val userId: Long
        get() = runBlocking {
            // Without user info this returns 0L.
            AccountManager.getUserInfo()?.userId ?: 0L
        }

    override fun setOnLoginStateChange(onStateChange: () -> Unit) {
        AccountManager.registerLoginStateChanged(object : AccountManager.OnLoginStateChanged {
            override fun onChanged(userInfo: UserInfo?) {
                onStateChange()
            }
        })
    }
}
