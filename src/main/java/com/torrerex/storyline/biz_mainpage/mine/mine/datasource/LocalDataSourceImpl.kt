/*
 * Serves followed and watch-history videos from the local database through AppDatabase's videoDao
 * and converts each stored row into a ShortVideoVO. The page and pageSize arguments are accepted
 * to satisfy MineDataSource but are not passed to the DAO.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.datasource

import com.blankj.utilcode.util.Utils
import com.torrerex.storyline.base_data.db.AppDatabase
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

class LocalDataSourceImpl: MineDataSource {

    /**
     * Resolved once when the instance is built and shared by both queries.
     */
    private val videoDao = AppDatabase.getInstance(Utils.getApp()).videoDao()

    /**
     * 获取追剧列表
     * @param page 页码
     * @param pageSize 每页大小
     * @return 视频列表
     */
    override suspend fun getFollowingVideos(page: Int, pageSize: Int): List<ShortVideoVO> {
        // The DAO query takes no paging arguments, so every call returns the whole stored list
        // whatever page is asked for.
        val data = videoDao.getFollowingVideos()
        return data.map {
            // Only id, title, oneId, both posters, episodeCount and recommendEpisodeNumber come
            // from the row; a null recommendEpisodeNumber becomes 0, recommendEpisodeTitle and
            // videoId are empty strings, and every other field is null.
            ShortVideoVO(id = it.id, title = it.title, clickCount = null, oneId = it.oneId, introduction = null, origin = null, isFined = null, horzPoster = it.horzPoster, vertPoster = it.vertPoster, episodeList = null, labelList = null, episodeCount = it.episodeCount, completeTime = null, tags = null, actors = null, score = null, recommendEpisodeNumber = it.recommendEpisodeNumber ?: 0, recommendEpisodeTitle = "", playProgress = null, videoId = "")
        }
    }


    /**
     * 获取播放记录列表
     * @param page 页码
     * @param pageSize 每页大小
     * @return 视频列表
     */
    override suspend fun getHistoryVideos(page: Int, pageSize: Int): List<ShortVideoVO> {
        val data = videoDao.getHistoryVideos()
        return data.map {
            // Same field mapping as the followed list, applied to history rows.
            ShortVideoVO(id = it.id, title = it.title, clickCount = null, oneId = it.oneId, introduction = null, origin = null, isFined = null, horzPoster = it.horzPoster, vertPoster = it.vertPoster, episodeList = null, labelList = null, episodeCount = it.episodeCount, completeTime = null, tags = null, actors = null, score = null, recommendEpisodeNumber = it.recommendEpisodeNumber ?: 0, recommendEpisodeTitle = "", playProgress = null, videoId = "")
        }
    }
}
