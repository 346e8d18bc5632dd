package com.torrerex.storyline.biz_mainpage.main.actor.viewmodel

import android.util.Log
import com.torrerex.storyline.base_data.main.entity.ActorShortList
import kotlinx.coroutines.flow.FlowCollector

class MoreLoadErrorHandler(
    private val viewModel: ActorDetailViewModel
) : suspend (FlowCollector<ActorShortList>, Throwable) -> Unit {

    /**
     * Logs, steps the page back and clears the spinner; the flow ends without emitting, so stateMoreDone is left
     * unchanged.
     */
    override suspend fun invoke(collector: FlowCollector<ActorShortList>, e: Throwable) {
        Log.e(viewModel.TAG, "requestDramasByActorId: ", e)
        viewModel.mPage--
        viewModel.stateMoreLoading = false
    }
}
