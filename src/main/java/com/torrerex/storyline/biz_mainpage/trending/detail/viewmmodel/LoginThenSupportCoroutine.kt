/*
 * Likes or unlikes a comment for the signed-in user, or opens login when nobody is signed in. The
 * request runs on the view model's scope, and the caller learns the outcome only through onResult.
 */
package com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel

import android.content.Context
import com.torrerex.storyline.base_data.video.entity.SupportSelriTroRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import login.LoginSource

class LoginThenSupportCoroutine(
    private val context: Context,
    private val model: DramaDetailActViewModel,
    private val commentId: String,
    private val supported: Boolean,
    private val onResult: (Boolean) -> Unit
) {

    suspend operator fun invoke() {
        // When nobody is signed in, login starts and the method returns without sending the
        // request or calling onResult.
        if (!AccountManager.isLogin()) {
            AccountManager.login(context, loginSource = LoginSource.LIKE)
            return
        }

        val oneId = model.mOneId
        // Missing user info falls back to user id 0.
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        val requestData = SupportSelriTroRequestData(oneId, commentId, userId, supported)
        // invoke returns right after launching, so the request outlives this call and is tied to
        // the view model's scope.
        model.viewModelScope.launch {
            model.selriTroRepository.supportReview(requestData)
                .catch {
                    onResult(false)
                }
                .collect {
                    onResult(true)
                }
        }
    }
}
