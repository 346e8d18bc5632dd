/*
 * On a failed first-page request, clears the loading flag and logs the error; the list and the
 * done flag stay as they were.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.flow.FlowCollector

class RequestFollowActorsErrorHandler(
    private val viewModel: FollowActorsViewModel
) {
    suspend fun handle(collector: FlowCollector<*>, e: Throwable) {
        viewModel.isLoading.value = false
        LogUtils.e("requestFollowActors: ", e)
    }
}
