/*
 * Builds a tracking map from a comment detail, replacing each missing field with an empty or zero
 * default.
 */
@file:JvmName("ShortPlayCommentRespDataKt")

package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.converter

fun ShortPlayCommentDetailVO.toTrackParams(): Map<String, Any> {
    val map = mutableMapOf<String, Any>(
        "item_docid" to oneId,
        "item_title" to (title ?: ""),
        "item_tag" to (shortPlayTag ?: emptyList()),
        "item_cpname" to (cpName ?: ""),
        "item_chapters" to (episodeCount ?: 0),
        "item_total_length" to ((playLength ?: 0) / 60),
        "item_published_year" to (publishDate ?: 0),
        "item_create_date" to converter.convert(createTime ?: 0L),
        "item_rate" to (manualRating ?: "")
    )
    // The map is mutable so traceKv can be added, but only when it is non-null.
    traceKv?.let {
        map["traceKv"] = it
    }
    return map
}
