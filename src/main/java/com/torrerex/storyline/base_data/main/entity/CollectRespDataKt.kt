/*
 * Turns a collected item into a map of tracking parameters, replacing most nulls with empty or
 * zero defaults.
 */
@file:JvmName("CollectRespDataKt")

package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.converter

/**
 * Only item_docid and item_title can stay null; playLength is integer-divided by 60 (150 gives 2),
 * and a missing createTime is converted as 0.
 */
fun CollectRespData.toTrackParams(): Map<String, Any?> = mutableMapOf(
    "item_docid" to shortVideoOneId,
    "item_title" to title,
    "item_tag" to (tags ?: emptyList()),
    "item_cpname" to (cpName ?: ""),
    "item_chapters" to (episodeCount ?: 0),
    "item_total_length" to ((playLength ?: 0) / 60),
    "item_published_year" to (publishDate ?: 0),
    "item_create_date" to converter.convert(createTime ?: 0L),
    "item_rate" to (manualRating ?: "")
)
