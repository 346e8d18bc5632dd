/*
 * Holds account-cancellation screen state as one immutable UiState, exposed read-only through
 * uiState. cancelAccount runs the server logout in viewModelScope, toggling isLoading around it
 * and reporting the outcome through callbacks.
 */
package com.torrerex.storyline.biz_mainpage.mine.setting.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CancelAccountViewModel : ViewModel() {
    data class UiState(
        val isAgreed: Boolean = false,
        val isLoading: Boolean = false
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * Only stores the checkbox value; cancelAccount does not read isAgreed.
     */
    fun toggleAgree(checked: Boolean) {
        _uiState.update { it.copy(isAgreed = checked) }
    }

    /**
     * Callbacks run inside viewModelScope, so they are dropped if the ViewModel is cleared before
     * logoutOnServer finishes.
     */
    fun cancelAccount(
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                AccountManager.logoutOnServer()
                // Loading is cleared before onSuccess, so the UI never stays busy after
                // navigation.
                _uiState.update { it.copy(isLoading = false) }
                onSuccess()
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false) }
                // Falls back to a fixed message when the exception carries none.
                onError(e.message ?: "注销失败")
            }
        }
    }
}
