/*
 * Replaces the shown collection list with the emitted page and clears stateLoadingDrama.
 */
package com.torrerex.storyline.biz_mainpage.main.stranger.viewmodel

import com.torrerex.storyline.base_data.main.entity.CollectRespData
import kotlinx.coroutines.flow.FlowCollector

/**
 * 加载视频信息更变
 */
class VideosCollector(private val model: StrangerViewModel) :
    FlowCollector<List<CollectRespData>> {
    override suspend fun emit(value: List<CollectRespData>) {
        model.videosStateList.clear()
        model.videosStateList.addAll(value)
        model.stateLoadingDrama = false
        // 20 or more items allow further paging; 12 items mark the end.
        model.stateMoreDone = value.size < 20
    }
}
