/*
 * Opens the payment bottom sheet for one item, and runs as a suspend function over a coroutine
 * scope. Without a login it shows a toast, parks every constructor argument in the view model's
 * pending fields and starts login instead.
 */
package com.torrerex.storyline.biz_mainpage.pay

import android.content.Context
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope

class LoadPayDetail(
    private val context: Context,
    private val viewModel: PayViewModel,
    private val payOneId: String,
    private val sourceType: Int,
    private val duration: Long,
    private val pageName: String?,
    private val isVip: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        if (!AccountManager.isLogin()) {
            CustomToastUtil.showTop(context, "请先登录")
            // Keep the request so it can be resumed after login
            viewModel.pendingContext = context
            viewModel.pendingOneId = payOneId
            viewModel.pendingPlayOrder = sourceType
            viewModel.pendingProgress = duration
            viewModel.pendingVertPoster = pageName
            viewModel.pendingFreeUnlock = isVip
            AccountManager.login(context)
            return
        }

        // This runs only on the logged-in path and before the fetch, so it happens even when no
        // sheet ends up shown.
        viewModel.clearPersistParams()

        // A null detail from the fetch ends the call silently, with no sheet and no message.
        viewModel.fetchPaymentDetail(context, payOneId)?.let {
            viewModel.showPayBottomSheet(
                context, payOneId, isVip, sourceType,
                duration, pageName, it
            )
        }
    }
}
