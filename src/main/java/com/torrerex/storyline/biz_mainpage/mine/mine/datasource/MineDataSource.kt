/*
 * Shared contract for local and remote sources that return followed and watch-history videos as
 * ShortVideoVO lists.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.datasource

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

interface MineDataSource {

    suspend fun getFollowingVideos(page: Int, pageSize: Int): List<ShortVideoVO>

    suspend fun getHistoryVideos(page: Int, pageSize: Int): List<ShortVideoVO>

}
