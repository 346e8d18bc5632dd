/*
 * Maps a recommended short-drama record onto the general ShortVideoVO and builds a
 * tracking-parameter map from it. The two extension functions share no state and can be called in
 * any order. The conversion copies matching fields, renaming some on the way (tagList to
 * shortPlayTag, totalLength to playLength, xiaomiGrade to manualRating, publishedYear to
 * publishDate), and sets every other ShortVideoVO field to null.
 */
package com.torrerex.storyline.base_data.video.entity

/**
 * 转换为ShortVideoVO，未映射的字段使用默认值
 */
fun RecommendShortVideoVO.toShortVideoVO() = ShortVideoVO(
    id = id,
    title = title,
    aliases = null,
    oneId = oneId,
    shortPlayTag = tagList,
    actors = actors,
    viewCount = null,
    description = null,
    horzPoster = null,
    vertPoster = vertPoster,
    firstFrame = null,
    category = null,
    shortPlayRankInfo = null,
    episodeCount = episodeCount,
    upperLeftCornerLabel = null,
    cornerBadgeUrl = cornerBadgeUrl,
    playLength = totalLength,
    isExcl = null,
    collect = null,
    channelName = null,
    manualRating = xiaomiGrade,
    cpName = cpName,
    publishDate = publishedYear,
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
    recommendEpisodeNumber = null,
    recommendEpisodeId = null,
    recommendEpisodePlayLength = null,
    recommendEpisodeShareH5Url = null,
    recommendEpisodeShareText = null,
    licenseRecord = null,
    createTime = null,
    latestUpdateTime = null,
    source = null,
    bulletComments = null,
)

/**
 * 是用于给推荐短剧落埋点的方案
 */
fun RecommendShortVideoVO.toTrackParams(): Map<String, Any?>{
    // Every value except title gets a fallback when null, so the map holds an empty list, an empty
    // string or 0 instead; totalLength is divided by 60 with integer division, so 150 becomes 2
    // and 59 becomes 0.
    val params = mapOf(
        "item_docid" to oneId,
        "item_title" to title,
        "item_tag" to (tagList ?: emptyList<String>()),
        "item_cpname" to (cpName ?: ""),
        "item_chapters" to (episodeCount ?: 0),
        "item_total_length" to ((totalLength ?: 0) / 60),
        "item_published_year" to (publishedYear ?: 0),
        "item_create_date" to (createDate ?: ""),
        "item_rate" to (xiaomiGrade ?: ""),
    )
    return params
}
