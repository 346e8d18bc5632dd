package com.torrerex.storyline.base_data.video.entity

/**
 * Missing values become 0 or empty; total length is integer minutes, so 150 seconds becomes 2.
 */
fun ShortVideoEpisodeVOEntity.toTrackParams(): Map<String, Any> =
    mapOf(
        "item_docid" to (oneId ?: ""),
        "item_title" to title,
        "item_tag" to (shortPlayTag ?: emptyList()),
        "item_cpname" to (cpName ?: ""),
        "item_chapters" to (totalEpisodeCount ?: 0),
        "item_total_length" to ((playLengthAll ?: 0) / 60),
        "item_published_year" to (publishDate ?: 0),
        "item_create_date" to converter.convert(createTime ?: 0L),
        "item_rate" to (manualRating ?: ""),
    )
