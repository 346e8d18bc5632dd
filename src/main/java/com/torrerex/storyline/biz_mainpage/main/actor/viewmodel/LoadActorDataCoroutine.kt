/*
 * Fills the screen for loadData using the view model's mActorId, dramaSortState and mPage: actor
 * info is applied first, then the first page replaces the video list. Both requests run inside
 * loadData's coroutineScope, so a failure cancels the other and reaches loadData's catch.
 */
package com.torrerex.storyline.biz_mainpage.main.actor.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Requests the actor info and the first page of dramas in parallel, then applies both results.
class LoadActorDataCoroutine(
    private val viewModel: ActorDetailViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val actorInfoDef = scope.async {
            viewModel.mRepository.getActorInfo(viewModel.mActorId)
        }
        val dramas = scope.async {
            viewModel.mRepository.getShortList(viewModel.mActorId, viewModel.dramaSortState, viewModel.mPage)
        }
        actorInfoDef.await().collect { viewModel.actorInfo = it }
        dramas.await().collect { result ->
            result.shortItems?.let { shortItems ->
                viewModel.videosStateList.clear()
                viewModel.videosStateList.addAll(shortItems)
                viewModel.videosCount = result.total ?: 0
            }
            // A missing or empty page sets stateMoreDone, which stops load-more.
            viewModel.stateMoreDone = result.shortItems.isNullOrEmpty()
        }
    }
}
