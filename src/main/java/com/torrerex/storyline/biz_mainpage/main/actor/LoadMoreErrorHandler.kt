package com.torrerex.storyline.biz_mainpage.main.actor

import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.flow.FlowCollector

class LoadMoreErrorHandler(
    private val viewModel: FollowActorsViewModel
) {
    /**
     * Logs, steps the page back and clears the more-loading flag; the done flag keeps its old value.
     */
    suspend fun handle(collector: FlowCollector<*>, e: Throwable) {
        LogUtils.e("loadMoreData: ", e)
        viewModel.mPage -= 1
        viewModel.stateMoreLoading = false
    }
}
