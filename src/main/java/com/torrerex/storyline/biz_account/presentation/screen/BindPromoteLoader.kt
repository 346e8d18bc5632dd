/*
 * Submits the bind field's text through the account view model and shows each response as a top
 * toast, suspending until the response flow completes.
 */
package com.torrerex.storyline.biz_account.presentation.screen

import android.content.Context
import androidx.compose.foundation.text.input.TextFieldState
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.presentation.viewmodel.AccountViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 提交绑定请求并提示返回的结果
 */
class BindPromoteLoader(
    private val model: AccountViewModel,
    private val state: TextFieldState,
    private val context: Context,
    private val onFailed: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Null goes first and the field's current text second; the block runs once per emitted
        // response.
        model.requestBindPromote(null, state.text.toString()).collect { response ->
            if (response != null && !response.msg.isNullOrEmpty()) {
                // Codes 6001 and 6003 also fire the campus_bind event on the main dispatcher,
                // without waiting for it to finish.
                if (response.code == 6001 || response.code == 6003) {
                    CoroutineScope(Dispatchers.Main).launch {
                        OneTrackAnalytics.track("campus_bind", emptyMap())
                    }
                }
                CustomToastUtil.showTop(context, response.msg)
                // Runs after any response that carries a message, whatever its code.
                onFailed.invoke()
            } else {
                // A null response or an empty message shows this toast and skips onFailed.
                CustomToastUtil.showTop(context, "网络异常，请稍后再试")
            }
        }
    }
}
