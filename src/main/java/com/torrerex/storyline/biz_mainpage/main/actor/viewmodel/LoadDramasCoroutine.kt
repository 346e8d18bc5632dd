/*
 * Requests one drama page for requestDramasByActorId and writes the result into the view model's
 * list, total and paging flags. With isRefresh set, the page resets to 1 and the list is replaced
 * once results arrive; otherwise items are appended to the current list. A failed request is
 * logged and only clears stateLoadingDrama.
 */
package com.torrerex.storyline.biz_mainpage.main.actor.viewmodel

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch

class LoadDramasCoroutine(
    private val isRefresh: Boolean,
    private val viewModel: ActorDetailViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (isRefresh) viewModel.mPage = 1
        viewModel.stateLoadingDrama = true
        viewModel.mRepository.getShortList(viewModel.mActorId, viewModel.dramaSortState, viewModel.mPage)
            .catch { e ->
                Log.e(viewModel.TAG, "requestDramasByActorId: ", e)
                viewModel.stateLoadingDrama = false
            }.collect { result ->
                viewModel.stateLoadingDrama = false
                // An explicitly empty page sets stateMoreDone and returns before the list or total
                // is touched; a null list falls through, appends nothing and sets stateMoreDone
                // below.
                if (result.shortItems?.isEmpty() == true){
                    Log.w(viewModel.TAG, "requestDramasByActorId: no data")
                    viewModel.stateMoreDone = true
                    return@collect
                }
                if (isRefresh)
                    viewModel.videosStateList.clear()
                viewModel.videosCount = result.total ?: 0 //过滤后的演员作品总数
                result.shortItems?.run { viewModel.videosStateList.addAll(this) }
                viewModel.stateMoreDone = result.shortItems.isNullOrEmpty()
            }
    }
}
