/*
 * Replaces the view model's series works list with each emitted series list. Each entry is turned
 * into a display item, and the entry matching the selected one id is marked as watching.
 */
package com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel

import com.torrerex.storyline.base_data.video.entity.SeriesDramaItem
import drama.detail.ui.SeriesWorkItem
import kotlinx.coroutines.flow.FlowCollector
import trending.view.formatSeasonTitle

class SeriesWorksCollector(
    private val model: DramaDetailActViewModel,
    private val selectedOneId: String?
) : FlowCollector<List<SeriesDramaItem>> {

    suspend fun handleSeriesWorks(list: List<SeriesDramaItem>) {
        // Clearing first makes each emission replace the list rather than extend it, and an empty
        // emission leaves it empty.
        model.seriesWorks.clear()
        model.seriesWorks.addAll(list.map { item ->
            SeriesWorkItem(
                oneId = item.oneId ?: "",
                title = item.title,
                poster = item.vertPoster,
                seasonLabel = formatSeasonTitle(item.seriesNum),
                isWatching = selectedOneId != null && item.oneId == selectedOneId
            )
        })
    }

    override suspend fun emit(value: List<SeriesDramaItem>) {
        handleSeriesWorks(value)
    }
}
