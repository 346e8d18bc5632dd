/*
 * Reads and writes watch-history and followed-show records, which share the video_item table and
 * are told apart only by the dataType value 'HISTORY' or 'FOLLOWING'. Every query and delete
 * filters on one of those values, so the two lists never mix in results. The insert methods set no
 * dataType themselves, so the entity passed in decides which list a row joins.
 */
package com.torrerex.storyline.base_data.video.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torrerex.storyline.base_data.video.entity.VideoItemEntity

@Dao
interface VideoDao {

    // 根据 dbId 查询
    @Query("SELECT * FROM video_item WHERE (dataType = 'FOLLOWING' AND dbId = :dbId)")
    suspend fun getFollowingVideo(dbId: String): VideoItemEntity?

    @Query("SELECT * FROM video_item WHERE (dataType = 'HISTORY' AND dbId = :dbId)")
    suspend fun getHistoryVideos(dbId: String): VideoItemEntity?

    // ----------上面是特定业务--------------------------------------------------------------
    // ##########下面是通用操作##############################################################

    // 获取所有剧集
    @Query("SELECT * FROM video_item WHERE dataType = 'HISTORY'")
    suspend fun getHistoryVideos(): List<VideoItemEntity>?

    // 获取所有剧集
    @Query("SELECT * FROM video_item WHERE dataType = 'FOLLOWING'")
    suspend fun getFollowingVideos(): List<VideoItemEntity>?




    // 获取最近一条看到第5集及以后且未看完的历史记录
    @Query("SELECT * FROM video_item WHERE dataType = 'HISTORY' AND number >= 5 AND number < episodeCount ORDER BY createTime DESC LIMIT 1")
    suspend fun getLatestHistoryOverFiveEpisodes(): VideoItemEntity?

    // 获取下一条历史记录（oneId 为要排除的 dbId）
    @Query("SELECT * FROM video_item WHERE dataType = 'HISTORY' AND dbId != :oneId ORDER BY createTime DESC LIMIT 1")
    suspend fun getNextHistoryVideoExclude(oneId: String): VideoItemEntity?


    @Query("SELECT * FROM video_item WHERE (dataType = 'FOLLOWING' AND dbId = :dbId)")
    suspend fun getCollect(dbId: String): VideoItemEntity?

    @Query("SELECT * FROM video_item WHERE dataType = 'HISTORY' ORDER BY createTime DESC LIMIT :limit")
    suspend fun getRecentHistoryVideos(limit: Int): List<VideoItemEntity>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHistoryVideos(video: VideoItemEntity)

    /**
     * Same as insertHistoryVideos. On a key conflict the stored row is replaced, so if the new
     * entity has a different dataType, the row moves to that list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFollowingVideos(video: VideoItemEntity)


    /**
     * Removes only HISTORY rows with this dbId. A FOLLOWING row with the same dbId stays.
     */
    @Query("DELETE FROM video_item WHERE (dataType = 'HISTORY' AND dbId = :dbId)")
    suspend fun deleteHistoryVideo(dbId: String)

    /**
     * Empties the whole history list without touching followed entries.
     */
    @Query("DELETE FROM video_item WHERE dataType = 'HISTORY'")
    suspend fun clearHistoryVideos()

    @Query("DELETE FROM video_item WHERE (dataType = 'FOLLOWING' AND dbId = :dbId)")
    suspend fun deleteFollowingVideo(dbId: String)

    /**
     * Empties the followed list, and history rows remain.
     */
    @Query("DELETE FROM video_item WHERE dataType = 'FOLLOWING'")
    suspend fun clearFollowingVideos()
}
