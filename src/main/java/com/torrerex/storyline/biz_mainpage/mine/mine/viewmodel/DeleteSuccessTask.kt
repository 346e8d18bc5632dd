/*
 * A suspend function object that waits 500 ms, refreshes the CollectViewModel and then shows a top
 * toast through the application context.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DeleteSuccessTask(private val viewModel: CollectViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(500)
        viewModel.refresh()
        CustomToastUtil.showTop(Utils.getApp(), "删除成功")
    }
}
