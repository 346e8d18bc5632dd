package com.torrerex.storyline.base_data.video.entity

/**
 * One shared converter serves both tracking mappers in this package.
 */
val converter = TimestampToYmdConverter()

fun ShortVideoVO.toTrackParams(): Map<String, Any> {
    // A null createTime is converted as timestamp 0.
    val map = mutableMapOf<String, Any>(
        "item_docid" to oneId,
        "item_title" to (title ?: ""),
        "item_tag" to (shortPlayTag ?: emptyList()),
        "item_cpname" to (cpName ?: ""),
        "item_chapters" to (episodeCount ?: 0),
        "item_total_length" to ((playLength ?: 0) / 60),
        "item_published_year" to (publishDate ?: 0),
        "item_create_date" to converter.convert(createTime ?: 0L),
        "item_rate" to (manualRating ?: ""),
    )
    // traceKv is added only when present, never as a null entry.
    traceKv?.let { map["traceKv"] = it }
    return map
}
