/*
 * Drives a phone-number login screen. Requesting a code starts a 60-second countdown in
 * waitSeconds and asks AccountManager for a code, and verifyCode sends the code and any stored
 * wechat fields to AccountManager.loginByCode. Both results return through callbacks. loginSuccess
 * is set separately when AccountManager reports a user with a userId. The listener is registered
 * on creation and removed in onCleared.
 */
package com.torrerex.storyline.biz_account.presentation.viewmodel

import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.device.AppHelper
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginByPhoneViewModel : ViewModel(), AccountManager.OnLoginStateChanged {
    init {
        AccountManager.registerLoginStateChanged(this)
    }

    var loginSuccess by mutableStateOf(false)
        private set
    var shouldRequestKeyboardFocus by mutableStateOf(false)
    var phoneNumber by mutableStateOf("")
    var wechatNickname: String? = null
    var wechatOpenId: String? = null
    var wechatUnionId: String? = null
    var wechatAvatar: String? = null
    /**
     * Seconds left in the countdown started by postSecondsDelay60; 0 when no countdown has run.
     */
    var waitSeconds by mutableLongStateOf(0L)

    private fun postSecondsDelay60() {
        waitSeconds = 60
        viewModelScope.launch {
            // Counts down once per second, for example 60 to 0 in about 60 s; the loop ends with
            // viewModelScope.
            while (waitSeconds > 0L) {
                delay(1000)
                waitSeconds--
            }
        }
    }

    override fun onChanged(newInfo: UserInfo?) {
        // A null info or userId leaves loginSuccess unchanged, and nothing here resets it to
        // false.
        if (newInfo?.userId != null) {
            loginSuccess = true
        }
    }

    override fun onCleared() {
        super.onCleared()
        AccountManager.unRegisterLoginStateChanged(this)
    }

    fun reRequest(onResult: (isSuccess: Boolean, message: String) -> Unit) {
        requestPhoneNumberCode(phoneNumber, onResult)
    }

    fun requestPhoneNumberCode(
        phoneNumber: String,
        onResult: (isSuccess: Boolean, message: String) -> Unit
    ) {
        // Stored so reRequest and verifyCode use this number.
        this.phoneNumber = phoneNumber
        // Runs the request guarded by the phone number as key, with a 3000 ms window
        AppHelper.runWithKeyGuard(phoneNumber, 3000L) {
            // The countdown starts before the request's result is known.
            postSecondsDelay60()
            viewModelScope.launch {
                AccountManager.requestCode(phoneNumber).let {
                    onResult(it.first, it.second)
                }
            }
        }
    }

    fun verifyCode(code: String, onResult: (isSuccess: Boolean, message: String) -> Unit) {
        viewModelScope.launch {
            AccountManager.loginByCode(
                phoneNumber, code,
                wechatAvatar, wechatNickname, wechatOpenId, wechatUnionId
            ).let {
                // Success means a non-null first element; the second is passed as the message in
                // both cases.
                onResult(it.first != null, it.second)
            }
        }
    }

}
