/*
 * Takes a collector and an optional throwable and ignores both. After 800 ms it clears the loading
 * flag and marks loading done, whether or not an error occurred.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class LoadingResetAction(private val viewModel: CollectViewModel) :
    suspend (FlowCollector<List<ShortVideoVO>>, Throwable?) -> Unit {
    override suspend fun invoke(flowCollector: FlowCollector<List<ShortVideoVO>>, e: Throwable?) {
        delay(800)
        viewModel.stateRequestLoading = false
        viewModel.stateLoadDone = true
    }
}
