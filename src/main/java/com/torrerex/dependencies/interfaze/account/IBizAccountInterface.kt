/*
 * Account contract for business modules: token, numeric user id, login screen launch and a
 * login-state callback.
 */
package com.torrerex.dependencies.interfaze.account

import android.content.Context
import com.torrerex.dependencies.interfaze.IBizInterface

interface IBizAccountInterface : IBizInterface {
    /**
     * 获取有效的账号登陆凭证
     * */
    val loginToken: String

    val userId: Long

    fun startLoginActivity(context: Context)

    fun setOnLoginStateChange(onStateChange: () -> Unit)
}
