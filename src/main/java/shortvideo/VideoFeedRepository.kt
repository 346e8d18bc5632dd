/*
 * Reads the local watch history and followed-shows lists from the Room database and maps each row
 * into a ShortVideoVO for the feed. Both loaders ignore page and size and return every row the DAO
 * yields, passing null for fields the local rows do not hold. The followed-list loader also runs
 * one history lookup per row to choose the episode number, so it makes one extra query for each
 * followed show. Both loaders share the one DAO field.
 */
package shortvideo

import app.collect.CollectAndHistoryManager
import com.blankj.utilcode.util.Utils
import com.torrerex.storyline.base_data.db.AppDatabase
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * 视频流仓库（历史记录 / 关注列表），从 Room 读取
 */
class VideoFeedRepository : SearchDataSource {

    /**
     * Resolved once when the repository is built, from the shared database instance for the
     * application context.
     */
    private val videoDao = AppDatabase.getInstance(Utils.getApp()).videoDao()

    /**
     * 从本地 Room 数据库加载历史记录视频
     */
    override suspend fun loadHistory(page: Int, size: Int): List<ShortVideoVO> {
        // A null result from the DAO becomes an empty list, so an empty history maps to no items
        // rather than failing. Note the time mapping below: createTime takes the drama's creation
        // time, while latestUpdateTime takes the row's own createTime; recommendEpisodeNumber is
        // the episode number stored on the history row.
        val entities = videoDao.getHistoryVideos().orEmpty()
        // The follow state is looked up per row, so it reflects CollectAndHistoryManager at load
        // time rather than anything stored on the entity. id is always 0.
        return entities.map { entity ->
            ShortVideoVO(
                id = 0L,
                title = entity.title,
                aliases = null,
                oneId = entity.oneId,
                shortPlayTag = entity.shortPlayTag,
                actors = entity.actors,
                viewCount = null,
                description = entity.description,
                horzPoster = null,
                vertPoster = entity.poster,
                firstFrame = null,
                category = null,
                shortPlayRankInfo = null,
                episodeCount = entity.episodeCount,
                upperLeftCornerLabel = null,
                cornerBadgeUrl = null,
                playLength = entity.playLength,
                isExcl = null,
                collect = CollectAndHistoryManager.isFollowing(entity.oneId),
                channelName = null,
                manualRating = entity.manualRating,
                cpName = entity.cpName,
                publishDate = entity.publishDate,
                playText = null,
                collectionCount = null,
                shareCount = null,
                commentCount = null,
                supportCount = null,
                width = null,
                height = null,
                recommendEpisodeTitle = null,
                videoClarityList = null,
                video264ClarityList = null,
                recommendEpisodeNumber = entity.number,
                recommendEpisodeId = null,
                recommendEpisodePlayLength = null,
                recommendEpisodeShareH5Url = null,
                recommendEpisodeShareText = null,
                licenseRecord = null,
                createTime = entity.dramaCreateTime,
                latestUpdateTime = entity.createTime,
                source = null,
                bulletComments = null,
                shortPlayType = entity.shortPlayType,
            )
        }
    }

    /**
     * 从本地 Room 数据库加载追踪列表（关注的剧集）
     * 查联表获取 number
     */
    override suspend fun loadCollected(page: Int, size: Int): List<ShortVideoVO> {
        // Like the history loader, a null list becomes empty; page and size are not applied.
        // Unlike history, actors stay null and shortPlayType is not passed, so it takes the
        // ShortVideoVO default.
        val entities = videoDao.getFollowingVideos().orEmpty()
        return entities.map { entity ->
            // 联表查 VideoItemEntity 获取 number（key = oneId + "-HISTORY"）
            val historyKey = entity.oneId + "-HISTORY"
            // Returns the single matching history row or null. With oneId "abc" the key is
            // "abc-HISTORY"; if that row holds number 5, recommendEpisodeNumber becomes 5,
            // otherwise it falls back to the number stored on the followed row.
            val historyVideo = videoDao.getHistoryVideos(historyKey)
            // Every row comes from the following list, so collect is set to true without
            // asking CollectAndHistoryManager.
            ShortVideoVO(
                id = 0L,
                title = entity.title,
                aliases = null,
                oneId = entity.oneId,
                shortPlayTag = entity.shortPlayTag,
                actors = null,
                viewCount = null,
                description = entity.description,
                horzPoster = null,
                vertPoster = entity.poster,
                firstFrame = null,
                category = null,
                shortPlayRankInfo = null,
                episodeCount = entity.episodeCount,
                upperLeftCornerLabel = null,
                cornerBadgeUrl = null,
                playLength = entity.playLength,
                isExcl = null,
                collect = true,
                channelName = null,
                manualRating = entity.manualRating,
                cpName = entity.cpName,
                publishDate = entity.publishDate,
                playText = null,
                collectionCount = null,
                shareCount = null,
                commentCount = null,
                supportCount = null,
                width = null,
                height = null,
                recommendEpisodeTitle = null,
                videoClarityList = null,
                video264ClarityList = null,
                recommendEpisodeNumber = historyVideo?.number ?: entity.number,
                recommendEpisodeId = null,
                recommendEpisodePlayLength = null,
                recommendEpisodeShareH5Url = null,
                recommendEpisodeShareText = null,
                licenseRecord = null,
                createTime = entity.dramaCreateTime,
                latestUpdateTime = entity.createTime,
                source = null,
                bulletComments = null,
            )
        }
    }
}
