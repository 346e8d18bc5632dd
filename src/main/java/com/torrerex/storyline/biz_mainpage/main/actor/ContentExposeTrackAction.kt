/*
 * Records a one-time exposure event for an actor grid video when its index is among the visible
 * indexes, then prefetches its detail. The view model's exposedPosition set is keyed by index plus
 * oneId. It stops later scroll stops from reporting the same cell twice.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.actor.viewmodel.ActorDetailViewModel
import app.repository.VideoDetailCacheManager

/**
 * 演员栅格内容曝光埋点。
 */
internal class ContentExposeTrackAction(
    private val index: Int,
    private val model: ActorDetailViewModel,
    private val video: RecommendShortVideoVO
) {
    suspend fun track(indexes: List<Int>) {
        val position = indexes.indexOf(index)
        // Returns early when the cell is not visible or was already reported; for example, index 3
        // with oneId abc uses the key 3abc.
        if (position < 0 || model.exposedPosition.contains(index.toString() + video.oneId)) return
        model.exposedPosition.add(index.toString() + video.oneId)

        val videoParams = video.toTrackParams()
        val pageInfo = OneTrackAnalytics.lastPageInfo()

        val params = mutableMapOf<String, Any?>(
            "page" to "actor_info",
            "from_page" to pageInfo?.get("from_page"),
            "item_position" to (index + 1)
        ).apply {
            putAll(videoParams)
        }
        OneTrackAnalytics.track(
            "content_item_expose",
            params
        )

        // 曝光后预取视频详情
        val oneId = video.oneId
        // Without a logged-in user, the prefetch uses userId 0.
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        VideoDetailCacheManager.prefetchDetail(oneId, userId)
    }
}
