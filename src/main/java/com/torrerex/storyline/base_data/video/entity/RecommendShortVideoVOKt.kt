package com.torrerex.storyline.base_data.video.entity

/**
 * 转换为ShortVideoVO，未映射的字段使用默认值
 */
fun RecommendShortVideoVO.toShortVideoVO() = ShortVideoVO(
    id = id,
    title = title,
    oneId = oneId,
    tagList = tagList,
    actors = actors,
    vertPoster = vertPoster,
    episodeCount = episodeCount,
    totalLength = totalLength,
    xiaomiGrade = xiaomiGrade,
    cpName = cpName,
    publishedYear = publishedYear,
    cornerBadgeUrl = cornerBadgeUrl,
)

/**
 * 是用于给推荐短剧落埋点的方案
 */
fun RecommendShortVideoVO.toTrackParams(): Map<String, Any?>{
    // Null fields fall back to empty strings, an empty list or zero, but title is passed as is and
    // may be null. Total length is divided by 60 with integer division, so 150 becomes 2 and
    // anything under 60 becomes 0.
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
