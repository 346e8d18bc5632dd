/*
 * Keeps the signed-in user in Compose state for the UI, and wraps the promotion-binding and
 * share-link requests as cold flows. The user is loaded once when the view model is created. After
 * that it is refreshed by a login-state listener, which init registers and onCleared removes. Each
 * request flow takes the current user id, falling back to AccountManager, and calls PromoteApi on
 * the IO dispatcher. Any failure becomes a null emission.
 */
package com.torrerex.storyline.biz_account.presentation.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.account.entity.ReqQRBind
import com.torrerex.storyline.base_data.account.entity.ReqQrInfo
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.biz_account.util.AccountManager

import app.account.api.PromoteApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class AccountViewModel : ViewModel() {
    private val mPromoteApi: PromoteApi by lazy {
        RetrofitClient.retrofit.create(PromoteApi::class.java)
    }

    /**
     * Backed by mutableStateOf, so Compose readers recompose whenever userInfo is reassigned.
     */
    private val userInfoState = mutableStateOf<UserInfo?>(null)
    var userInfo: UserInfo?
        set(value) {
            userInfoState.value = value
        }
        get() = userInfoState.value


    private val loginStateListener=object : AccountManager.OnLoginStateChanged {
        override fun onChanged(info: UserInfo?) {
            // The assignment runs on viewModelScope, which uses the main dispatcher, so callbacks
            // from any thread update the state there.
            viewModelScope.launch {
                userInfo = info
            }
        }
    }

    init {
        viewModelScope.launch {
            userInfo = AccountManager.getUserInfo()
        }
        AccountManager.registerLoginStateChanged(loginStateListener)
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering here stops AccountManager from holding this listener after the view model
        // is cleared.
        AccountManager.unRegisterLoginStateChanged(loginStateListener)
    }

    /**
     * 邀请码或分享码绑定推广关系
     */
    fun requestBindPromote(
        bindQrCode: String?,
        promotionCode: String?
    ): Flow<ApiResponse<String?>?> = flow {
        // If no user is known, the id falls back to 0L and the bind request is still sent with
        // that id.
        val userId = userInfo?.userId ?: AccountManager.getUserInfo()?.userId ?: 0L
        // A share code takes priority over a promotion code. If both are null, the flow emits null
        // and ends without a network call. For example, bindQrCode null and promotionCode "ABC"
        // sends promoterCode=ABC with action BIND_REFERRER.
        val params = when {
            null != bindQrCode -> ReqQRBind(userId, bindQrCode, null, null)
            null == promotionCode -> {
                emit(null)
                return@flow
            }

            else -> ReqQRBind(userId, null, mutableMapOf("promoterCode" to promotionCode), "BIND_REFERRER")
        }
        // runCatching turns a failed call into null. The catch placed after flowOn covers
        // exceptions thrown elsewhere upstream.
        val result = runCatching {
            mPromoteApi.bindPromote(params)
        }.getOrNull()
        emit(result)
    }.flowOn(Dispatchers.IO).catch {
        emit(null)
    }

    /**
     * 生成推广二维码和链接
     */
    fun requestBindRefererShareUrl(): Flow<String?> = flow {
        // Unlike requestBindPromote, there is no 0 fallback here: a missing id emits null and
        // skips the request.
        val userId = userInfo?.userId ?: AccountManager.getUserInfo()?.userId
        if (null == userId) {
            emit(null)
            return@flow
        }
        val result = runCatching {
            mPromoteApi.getShareUrl(ReqQrInfo(userId = userId, actionType = "BIND_REFERRER"))?.data
        }.getOrNull()
        emit(result)
    }.flowOn(Dispatchers.IO).catch {
        emit(null)
    }

    /**
     * 更新用户信息
     */
    fun updateUser(name: String?, userDesc: String?, gender: Int?, localpath: String?) {
        // Launched without returning anything, so callers get no result or error from the update.
        viewModelScope.launch {
            AccountManager.updateUserInfo(name, userDesc, gender, localpath)
        }
    }
}
