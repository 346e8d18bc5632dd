/*
 * Bridges AccountManager login-state events to a no-argument callback, dropping the possibly null
 * UserInfo it receives.
 */
package account.impl

import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager

class LoginStateCallback(private val onStateChange: () -> Unit) : AccountManager.OnLoginStateChanged {
    override fun onChanged(user: UserInfo?) {
        onStateChange()
    }
}
