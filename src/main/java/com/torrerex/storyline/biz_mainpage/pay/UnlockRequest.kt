/*
 * Sends an unlock request through the view model's payment repository, built from the current
 * user's id and the given source string.
 */
package com.torrerex.storyline.biz_mainpage.pay

import com.torrerex.storyline.base_data.main.entity.UnlockData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope

class UnlockRequest(
    private val viewModel: PayViewModel,
    private val source: String
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        val repository = viewModel.paymentRepository
        // With no user info, the request goes out with user id 0.
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        val data = UnlockData(userId, source)
        repository.unlock(data)
    }
}
