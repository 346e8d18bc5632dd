/*
 * Suspending block for after a delete: it waits 500 ms, asks the history view model to refresh,
 * then shows a success toast at the top.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DeleteSuccessToast(private val viewModel: HistoryViewModel) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(500)
        viewModel.refresh()
        CustomToastUtil.showTop(Utils.getApp(), "删除成功")
    }
}
