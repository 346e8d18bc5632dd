/*
 * Declares four callbacks: add a collected episode, add a history entry, add a collect, and delete
 * a collect. Each is keyed by oneId, and every one except history also takes an episodeId.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * 保存本地数据状态改变回调
 */
interface ISaveDataStateListener {
    fun onAddCollectEpisode(oneId: String, episodeId: String, number: Int, title: String, img: String)

    fun onAddHistory(oneId: String, number: Int, positionMs: Int, item: ShortVideoVO)

    fun onAddCollect(oneId: String, episodeId: String, number: Int, item: ShortVideoVO)

    fun onDeleteCollect(oneId: String, episodeId: String)
}
