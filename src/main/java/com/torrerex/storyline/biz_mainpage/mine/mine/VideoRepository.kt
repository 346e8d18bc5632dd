/*
 * Exposes following and history video lists from a local and a remote MineDataSource as cold
 * flows, each of which emits one list.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.mine.mine.datasource.MineDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class VideoRepository(
    private val local: MineDataSource,
    private val remote: MineDataSource
) {

    /**
     * Nothing is read until the flow is collected, and every new collection reads again; local
     * reads pass 0, 0 instead of paging arguments.
     */
    fun getLocalFollowingVideos(): Flow<List<ShortVideoVO>> = flow {
        val localData = local.getFollowingVideos(0, 0)
        emit(localData)
    }

    fun requestFollowingVideos(page: Int, pageSize: Int): Flow<List<ShortVideoVO>> = flow {
        val remoteData = remote.getFollowingVideos(page, pageSize)
        emit(remoteData)
    }

    fun getLocalHistoryVideos(): Flow<List<ShortVideoVO>> = flow {
        val localData = local.getHistoryVideos(0, 0)
        emit(localData)
    }

    /**
     * Any exception from the remote call goes to the collector, and no list is emitted.
     */
    fun requestHistoryVideos(page: Int, pageSize: Int): Flow<List<ShortVideoVO>> = flow {
        val remoteData = remote.getHistoryVideos(page, pageSize)
        emit(remoteData)
    }
}
