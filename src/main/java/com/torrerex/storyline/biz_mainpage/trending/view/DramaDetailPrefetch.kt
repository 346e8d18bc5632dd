/*
 * Reports a drama watch to the repository once the user has watched enough of it. Local play
 * history gives the watched episode count, and the report is sent when the total is unknown or at
 * least 80% has been watched.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import app.collect.CollectAndHistoryManager
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.video.entity.DramaDetailRequestData
import com.torrerex.storyline.biz_account.util.AccountManager

/**
 *进入DramaDetail;
 *逻辑：
 *总集数未知，或当前剧已观看的集数>=总集数的80%，则上报；
 * 总集数，获取当前剧已观看的集数，看看要不要调
 */
class DramaDetailPrefetch(private val dramaId: String, private val episodeCount: Int, private val holder: DetailViewHolder) {

    suspend operator fun invoke() {
        // A signed-out user reports userId 0.
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        val localHistory = CollectAndHistoryManager.loadPlayHistory(dramaId)
        // Counts the distinct episodes with a saved position; no history counts as zero.
        val watchCount = localHistory?.positionMap?.keys?.size ?: 0
        val percent = 0.8f
        val needLoad =
            if (episodeCount > 0)
                // For example, 10 episodes need at least 8 watched, since 8 >= 8.0, while 7 fails.
                watchCount >= episodeCount * percent
            else
                true

        // An episodeCount of zero or below counts as unknown and always reports.
        if (needLoad) {//当前剧已观看完成>=80%
            holder.detailViewModel.viewModel.mRepository.reportDramaWatch(DramaDetailRequestData(oneId = dramaId, userId = userId, deviceId = IdUtils.deviceId))
        }
    }
}
