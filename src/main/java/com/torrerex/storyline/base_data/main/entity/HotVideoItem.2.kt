package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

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
