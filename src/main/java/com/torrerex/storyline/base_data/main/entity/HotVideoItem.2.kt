package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * Maps a hot-list item onto ShortVideoVO. A null oneId becomes an empty categoryId, and viewCount
 * fills length. coverUrl is always empty and shareNum is always 0. Both recommended URL fields
 * receive the same videoClarityList. Fields the item has no source for are passed as null.
 */
fun HotVideoItem.toShortVideoVO() = ShortVideoVO(
    id = id,
    title = title,
    alias = aliases,
    categoryId = oneId ?: "",
    tagIds = shortPlayTag,
    cast = actors,
    length = viewCount,
    description = description,
    horzPoster = horzPoster,
    poster = vertPoster,
    coverUrl = "",
    category = category,
    rankInfo = shortPlayRankInfo,
    episodeCount = episodeCount,
    upperLeftCornerLabel = upperLeftCornerLabel,
    cornerBadgeUrl = cornerBadgeUrl,
    playLength = playLength,
    excl = isExcl,
    collect = collect,
    channelName = channelName,
    manualRating = manualRating,
    cpName = cpName,
    publishTime = publishDate,
    playText = playText,
    collectNum = collectionCount,
    shareNum = 0,
    commentNum = commentCount,
    supportNum = supportCount,
    comment = null,
    p2pUrl = null,
    episodeTitle = recommendEpisodeTitle,
    recommendHighDefinitionUrl = videoClarityList,
    recommendOriginalAudioUrl = videoClarityList,
    episodeNum = recommendEpisodeNumber,
    episodeId = recommendEpisodeId,
    playTime = recommendEpisodePlayLength,
    shareH5Url = recommendEpisodeShareH5Url,
    shareText = recommendEpisodeShareText,
    licenseRecord = licenseRecord,
    createTime = createTime,
    studios = null,
    directors = null,
    earliestWatchingTime = null,
    actorInfo = actorItems,
    showOnePlay = null,
    netflexId = null
)
