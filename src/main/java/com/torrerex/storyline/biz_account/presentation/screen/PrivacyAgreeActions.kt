/*
 * Gates an SMS code request for phone login behind a privacy agreement, kept in two caller-owned
 * Compose MutableState flags. The request path checks the agreement flag and either opens the
 * privacy dialog or validates the number with RegexUtils.isMobileSimple and asks the view model
 * for a code. The confirm path closes the dialog and sets the flag, then runs the same validation
 * and request, so one confirmation both agrees and sends. Each outcome is reported with a toast.
 */
package com.torrerex.storyline.biz_account.presentation.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableState
import com.blankj.utilcode.util.RegexUtils
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel

private fun isPrivacyAgreed(agreePrivacyState: MutableState<Boolean>): Boolean =
    agreePrivacyState.value

private fun setPrivacyAgreed(agreePrivacyState: MutableState<Boolean>, agreed: Boolean) {
    agreePrivacyState.value = agreed
}

private fun isPrivacyDialogShown(privacyDialogState: MutableState<Boolean>): Boolean =
    privacyDialogState.value

private fun setPrivacyDialogShown(privacyDialogState: MutableState<Boolean>, shown: Boolean) {
    privacyDialogState.value = shown
}

// Asks for the privacy agreement first; once agreed, requests an SMS code for a valid phone number.
private fun onAgreeAndRequestCode(
    phoneNumberState: TextFieldState,
    viewModel: LoginByPhoneViewModel,
    context: Context,
    agreePrivacyState: MutableState<Boolean>,
    privacyDialogState: MutableState<Boolean>,
    onLogin: () -> Unit
) {
    // When the flag is unset, only the dialog opens: no validation or request happens, so a bad
    // number is reported only after agreement.
    if (!isPrivacyAgreed(agreePrivacyState)) {
        setPrivacyDialogShown(privacyDialogState, true)
    } else if (RegexUtils.isMobileSimple(phoneNumberState.text.toString())) {
        // The callback's boolean picks the branch: true calls onLogin and then shows a success
        // toast, false shows only an error toast.
        viewModel.requestPhoneNumberCode(phoneNumberState.text.toString()) { succeed ->
            if (succeed) {
                onLogin()
                Toast.makeText(context, "短信验证码已发送", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "服务异常，请稍后再试！", Toast.LENGTH_SHORT).show()
            }
        }
    } else {
        Toast.makeText(context, "电话号码错误！", Toast.LENGTH_SHORT).show()
    }
}

// Confirming the privacy dialog marks the agreement as accepted and then requests the SMS code.
private fun onConfirmPrivacyAndRequestCode(
    phoneNumberState: TextFieldState,
    viewModel: LoginByPhoneViewModel,
    context: Context,
    privacyDialogState: MutableState<Boolean>,
    agreePrivacyState: MutableState<Boolean>,
    onLogin: () -> Unit
) {
    setPrivacyDialogShown(privacyDialogState, false)
    // Both flags change before validation, so a rejected number still leaves the agreement
    // recorded and the dialog closed.
    setPrivacyAgreed(agreePrivacyState, true)
    if (RegexUtils.isMobileSimple(phoneNumberState.text.toString())) {
        viewModel.requestPhoneNumberCode(phoneNumberState.text.toString()) { succeed ->
            if (succeed) {
                onLogin()
                Toast.makeText(context, "短信验证码已发送", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "服务异常，请稍后再试！", Toast.LENGTH_SHORT).show()
            }
        }
    } else {
        Toast.makeText(context, "电话号码错误！", Toast.LENGTH_SHORT).show()
    }
}
