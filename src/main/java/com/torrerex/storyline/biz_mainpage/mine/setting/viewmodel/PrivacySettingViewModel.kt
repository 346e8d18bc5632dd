/*
 * Drives the privacy settings screen through a single UiState flow. It holds login status, the
 * collection-visibility switch, a loading flag and a two-step withdraw-consent dialog. loadData
 * fills login and switch state. Withdrawal runs showWithdrawDialog, then showSecondDialog, then
 * revokePrivacy, which logs out only when revocation succeeds.
 */
package com.torrerex.storyline.biz_mainpage.mine.setting.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PrivacySettingViewModel : ViewModel() {

    data class UiState(
        val isLogin: Boolean = false,
        val openCollectChecked: Boolean = false,
        val showFirstDialog: Boolean = false,
        val showSecondDialog: Boolean = false,
        val isLoading: Boolean = false,
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * The switch is on only when the user is logged in, user info exists, and showCollection
     * equals 1. Logged out or null info gives false.
     */
    fun loadData() {
        viewModelScope.launch {
            val isLogin = AccountManager.isLogin()
            val openCollectChecked = if (isLogin) {
                val userInfo = AccountManager.getUserInfo()
                userInfo != null && userInfo.showCollection == 1
            } else false
            _uiState.update {
                it.copy(isLogin = isLogin, openCollectChecked = openCollectChecked)
            }
        }
    }

    fun showWithdrawDialog() {
        _uiState.update { it.copy(showFirstDialog = true) }
    }

    fun dismissFirstDialog() {
        _uiState.update { it.copy(showFirstDialog = false) }
    }

    fun dismissSecondDialog() {
        _uiState.update { it.copy(showSecondDialog = false) }
    }

    fun showSecondDialog() {
        // Closes the first dialog and opens the second in one update, so both are never visible
        // together.
        _uiState.update { it.copy(showFirstDialog = false, showSecondDialog = true) }
    }

    fun revokePrivacy(onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            val success = PrivacyUtil.revokeAgree()
            // Dialog and loading are cleared whatever the result, before logout or any callback
            // runs.
            _uiState.update { it.copy(showSecondDialog = false, isLoading = false) }
            if (success) {
                // Logout happens only after a successful revoke, ahead of onSuccess.
                AccountManager.logout()
                onSuccess()
            } else {
                onError("撤回失败")
            }
        }
    }

    /**
     * The switch updates first. runCatching ignores any failure of showCollect, so the new value
     * stays shown even if the server call throws.
     */
    fun toggleOpenCollect(checked: Boolean) {
        viewModelScope.launch {
            _uiState.update { it.copy(openCollectChecked = checked) }
            runCatching {
                // Sends 1 or 0, the same encoding loadData reads back from showCollection.
                AccountManager.showCollect(if (checked) 1L else 0L)
            }
        }
    }
}
