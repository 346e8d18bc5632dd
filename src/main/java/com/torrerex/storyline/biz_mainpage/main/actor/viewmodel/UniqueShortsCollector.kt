/*
 * Appends a load-more page, skipping items whose oneId is already listed; for example, page [A, B]
 * with A already shown adds only B. An empty or missing page ends paging.
 */
package com.torrerex.storyline.biz_mainpage.main.actor.viewmodel

import com.torrerex.storyline.base_data.main.entity.ActorShortList
import kotlinx.coroutines.flow.FlowCollector

class UniqueShortsCollector(
    private val viewModel: ActorDetailViewModel
) : FlowCollector<ActorShortList> {

    override suspend fun emit(result: ActorShortList) {
        viewModel.stateMoreLoading = false
        result.shortItems?.run {
            filter { //排除去重
                viewModel.videosStateList.none { video ->
                    video.oneId == it.oneId
                }
            }.let { list ->
                viewModel.videosStateList.addAll(list)
            }
        }
        viewModel.stateMoreDone = result.shortItems.isNullOrEmpty()
    }
}
