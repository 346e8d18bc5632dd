/*
 * Merges each emitted brand detail page into the BrandViewModel. It clears the more-loading flag
 * and sets the done flag from hasMore. It then appends only those dramas whose oneId is not
 * already in the list.
 */
package com.torrerex.storyline.biz_mainpage.main.brand

import com.torrerex.storyline.base_data.main.entity.BrandDetailInfo
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import kotlinx.coroutines.flow.FlowCollector

class BrandDetailCollector(private val model: BrandViewModel) : FlowCollector<BrandDetailInfo> {
    override suspend fun emit(value: BrandDetailInfo) {
        handleDetail(value)
    }

    suspend fun handleDetail(info: BrandDetailInfo) {
        model.stateMoreLoading = false
        val dramas: List<RecommendShortVideoVO> = info.dramas.orEmpty()
        // A null hasMore does not end paging; only an explicit false does.
        model.stateMoreDone = info.hasMore == false
        if (dramas.isEmpty()) {
            return
        }
        // Append only dramas whose oneId is not already in the list
        model.dramasStateList.addAll(dramas.filterNot { each -> model.dramasStateList.any { it.oneId == each.oneId } })
    }

}
