/*
 * Login-state listener that mirrors the new user into AccountManager's cached user and login flag;
 * a non-null user also stores the current time as last_refresh_token_time.
 */
package com.torrerex.storyline.biz_account.util

import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo

class AccountManagerInitializeClosure : AccountManager.OnLoginStateChanged {
    override fun onChanged(userInfo: UserInfo?) {
        AccountManager.mUserInfo = userInfo
        AccountManager.mIsLogin = userInfo != null
        userInfo?.also {
            SettingUtils.put("last_refresh_token_time", System.currentTimeMillis())
        }
    }
}
