/*
 * Reacts to login changes only when user info arrives while InvitationClipboardManager holds a
 * pending result. It then clears the awaiting-login flag and unregisters the listener on the main
 * dispatcher.
 */
package app.fission.invitation

import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 登录态监听
 */
class LoginStateListener : AccountManager.OnLoginStateChanged {
    override fun onChanged(info: UserInfo?) {
        if (info == null) return
        if (InvitationClipboardManager.getPendingResult() == null) return
        InvitationClipboardManager.setAwaitingLogin(false)
        InvitationClipboardManager.getScope().launch(Dispatchers.Main) {
            InvitationClipboardManager.unregisterLoginListenerOf()
        }
    }
}
