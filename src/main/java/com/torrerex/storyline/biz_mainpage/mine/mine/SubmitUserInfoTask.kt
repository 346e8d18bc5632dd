/*
 * Suspend block that submits edited user info through AccountManager.updateUserInfo. Name and
 * photo path are read from live states when it runs; the other fields come from the user info
 * passed in.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.CoroutineScope

// 提交用户信息
internal class SubmitUserInfoTask(
    private val userNameState: MutableState<String>,
    private val userInfo: UserInfo?,
    private val takePhotoPathState: MutableState<String>,
    private val dialogState: MutableState<Boolean>,
    private val context: Context,
    private val stateLoadingDelegate: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no user info, an empty string and gender 0 are sent.
        val success = AccountManager.updateUserInfo(
            userNameState.value,
            userInfo?.userInfo ?: "",
            userInfo?.gender ?: 0,
            takePhotoPathState.value
        )

        if (success) {
            dialogState.value = false
        } else {
            Toast.makeText(context, "修改失败，请稍后再试", Toast.LENGTH_SHORT).show()
        }

        // Cleared on both outcomes, so loading ends false whether or not the dialog closed.
        stateLoadingDelegate.value = false
    }
}
