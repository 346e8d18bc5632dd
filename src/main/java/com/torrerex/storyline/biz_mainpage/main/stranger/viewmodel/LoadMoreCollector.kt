/*
 * Receives one page of loaded videos into the view model, clearing the loading flag and appending
 * only videos whose ids are new.
 */
package com.torrerex.storyline.biz_mainpage.main.stranger.viewmodel

import com.torrerex.storyline.base_data.main.entity.CollectRespData
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreCollector(private val model: StrangerViewModel) :
    FlowCollector<List<CollectRespData>> {
    override suspend fun emit(value: List<CollectRespData>) {
        appendNewVideos(value)
    }

    private fun appendNewVideos(value: List<CollectRespData>) {
        model.stateMoreLoading = false
        // An empty page ends paging without appending anything.
        if (value.isEmpty()) {
            model.stateMoreDone = true
            return
        }
        // Skip videos that are already in the list.
        model.videosStateList.addAll(
            value.filter { item -> model.videosStateList.none { it.shortVideoOneId == item.shortVideoOneId } }
        )
        // The check uses the page size before duplicates are dropped, so 13 items ends paging and
        // 20 keeps it going.
        model.stateMoreDone = value.size < 20
    }
}
