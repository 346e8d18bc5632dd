/*
 * Bridges JVerification's pre-login callback to a suspended coroutine. On a result it either
 * continues with one-touch login through AccountManager or opens the guided phone-login screen
 * with the WeChat details and login source, then resumes the waiting continuation.
 */
package com.torrerex.storyline.biz_account.util

import android.content.Context
import cn.jiguang.verifysdk.api.PreLoginListener
import com.blankj.utilcode.util.LogUtils
import com.torrerex.storyline.biz_account.presentation.screen.LoginByPhoneActivity
import login.LoginSource
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject

internal class PreLoginResultListener(
    private val context: Context,
    private val wechatAvatar: String?,
    private val wechatNickname: String?,
    private val wechatOpenId: String?,
    private val wechatUnionId: String?,
    private val type: LoginSource,
    private val continuation: Continuation<Unit>,
) : PreLoginListener {

    override fun onResult(code: Int, content: String?, operatorReturn: JSONObject?) {
        LogUtils.iTag(
            "AccountManager",
            "preLogin : code=$code, content=$content, operatorReturn=$operatorReturn"
        )
        try {
            when (code) {
                // Codes 7000 and 7003 take the one-touch path; every other code falls back to
                // manual phone entry.
                7000, 7003 -> {
                    AccountManager.loginJiGuang(
                        context,
                        wechatAvatar,
                        wechatNickname,
                        wechatOpenId,
                        wechatUnionId
                    )
                }

                else -> {
                    //自动获取手机号失败
                    LoginByPhoneActivity.startGuided(
                        context,
                        wechatNickname,
                        wechatOpenId,
                        wechatUnionId,
                        wechatAvatar,
                        type
                    )
                }
            }
            // The continuation resumes only after the chosen branch has been started, so the
            // suspended caller carries on after navigation begins; an exception from either branch
            // goes to the caller through resumeWithException instead.
            continuation.resume(Unit)
        } catch (e: Exception) {
            continuation.resumeWithException(e)
        }
    }
}
