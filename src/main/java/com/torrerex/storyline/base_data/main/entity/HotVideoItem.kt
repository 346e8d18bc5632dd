/*
 * Holds one entry of a hot-video list and turns it into the ShortVideoVO used elsewhere for short
 * videos. Data flows one way: a HotVideoItem is built with every field given, then toShortVideoVO
 * copies it field by field into a new ShortVideoVO. The mapping keeps no state and needs no call
 * order, so it can run on any item. Callers that read the mapped object must allow for the null
 * fields that the item itself leaves unset.
 */
package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.RankInfoEntity
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.VideoClarity

/**
 * Every property is nullable and none has a default, so each one must be passed when an instance
 * is built, either by name or by position. As a data class, it takes equals, hashCode and copy
 * from all of these fields. The mapper below reads collectionCount, not collectCount. It also
 * leaves out spLicense, xiaomiGrade and rankTag, so values in those four fields never reach
 * ShortVideoVO.
 */
data class HotVideoItem(
    val title: String?,
    val aliases: String?,
    val oneId: String?,
    val id: Long?,
    //标签
    val shortPlayTag: List<String>?,
    val actors: List<String>?,
    val actorItems: List<ActorInfo>?,
    val description: String?,
    val horzPoster: String?,
    val vertPoster: String?,
    val category: String?,
    val shortPlayRankInfo: RankInfoEntity?,
    val episodeCount: Int?, //集数
    val spLicense: String?,
    val upperLeftCornerLabel: String?,
    val cornerBadgeUrl: String?,
    val playLength: Int?,//播放时长
    val isExcl: Int?,
    val channelName: String?,
    //评分
    val xiaomiGrade: String?,
    //创建时间
    val createTime: Long?,
    val collectionCount: Int?,
    val commentCount: Int?,
    val supportCount: Int?,
    val recommendEpisodeTitle: String?, //推荐剧集的标题
    //清晰度列表
    val videoClarityList: List<VideoClarity>?,
    val recommendEpisodeNumber: Int?,
    val recommendEpisodeId: String?,
    val recommendEpisodePlayLength: Int?,
    val recommendEpisodeShareH5Url: String?,
    val recommendEpisodeShareText: String?,
    //评分
    val score: Int?,
    val rankTag: List<String>?,
    val licenseRecord: String?,
    val manualRating: String?, //手动评分
    val cpName: String?,
    val publishDate: Int?,//发布日期
    val playText: String?,
    val collect: Boolean?,//收藏
    val viewCount: Int?, //浏览次数
    val traceKv: String?,
    val collectCount: Int?,//收藏数量
)

/**
 * Maps a hot-list item onto ShortVideoVO. A null oneId becomes empty and shareCount is always 0.
 * Both clarity lists receive the same videoClarityList. Fields the item has no source for are
 * passed as null.
 */
fun HotVideoItem.toShortVideoVO() = ShortVideoVO(
    id = id,
    title = title,
    aliases = aliases,
    oneId = oneId ?: "",
    shortPlayTag = shortPlayTag,
    actors = actors,
    viewCount = viewCount,
    score = score,
    description = description,
    horzPoster = horzPoster,
    vertPoster = vertPoster,
    firstFrame = null,
    category = category,
    shortPlayRankInfo = shortPlayRankInfo,
    episodeCount = episodeCount,
    upperLeftCornerLabel = upperLeftCornerLabel,
    cornerBadgeUrl = cornerBadgeUrl,
    playLength = playLength,
    isExcl = isExcl,
    collect = collect,
    channelName = channelName,
    manualRating = manualRating,
    cpName = cpName,
    publishDate = publishDate,
    playText = playText,
    collectionCount = collectionCount,
    shareCount = 0,
    commentCount = commentCount,
    supportCount = supportCount,
    width = null,
    height = null,
    recommendEpisodeTitle = recommendEpisodeTitle,
    videoClarityList = videoClarityList,
    video264ClarityList = videoClarityList,
    recommendEpisodeNumber = recommendEpisodeNumber,
    recommendEpisodeId = recommendEpisodeId,
    recommendEpisodePlayLength = recommendEpisodePlayLength,
    recommendEpisodeShareH5Url = recommendEpisodeShareH5Url,
    recommendEpisodeShareText = recommendEpisodeShareText,
    licenseRecord = licenseRecord,
    createTime = createTime,
    latestUpdateTime = null,
    source = null,
    traceKv = traceKv,
    actorItems = actorItems,
    bulletComments = null
)
