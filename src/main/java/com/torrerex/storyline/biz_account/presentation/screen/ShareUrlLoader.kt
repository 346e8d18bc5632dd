/*
 * Fetches the bind-referer share link from the account view model and opens the promote screen
 * with it, or shows a fixed network-error toast.
 */
package com.torrerex.storyline.biz_account.presentation.screen

import android.content.Context
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.presentation.viewmodel.AccountViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 请求绑定推荐人的分享链接，成功后打开推广页
 */
class ShareUrlLoader(
    private val model: AccountViewModel,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        model.requestBindRefererShareUrl().collect { data ->
            if (!data.isNullOrEmpty()) {
                PromoteActivity.start(context, data)
            } else {
                CustomToastUtil.showTop(context, "网络异常，请稍后再试")
            }
        }
    }
}
