/*
 * Decides whether the card shows as collected: logged-in users use the video's collect flag,
 * others ask CollectAndHistoryManager about the video's oneId, and the result goes to
 * card.setCollected.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import app.collect.CollectAndHistoryManager
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_account.util.AccountManager

/**
 * 加载收藏状态
 */
internal class LoadCollectState(private val vo: ShortVideoVO, private val card: ImmersiveVideoCard) {

    /**
     * 加载收藏状态
     */
    suspend operator fun invoke() {
        val docId = vo.oneId
        // 登录状态
        val liked = if (AccountManager.isLogin()) {
            // A null collect flag counts as not collected.
            vo.collect ?: false
        } else {
            val b = CollectAndHistoryManager.isFollowing(docId)
            b
        }
        card.setCollected(liked)
    }
}
