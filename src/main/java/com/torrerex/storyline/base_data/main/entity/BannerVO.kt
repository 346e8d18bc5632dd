package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.converter

fun BannerVO.toTrackParams(): Map<String, Any?> {
    // Missing values get defaults. Tags fall back to an empty list, and the numbers fall back to
    // zero. playLength is divided by 60 in integer division, so 125 becomes 2.
    val params = mutableMapOf<String, Any?>(
        "item_docid" to this.oneId,
        "item_title" to this.title,
        "item_tag" to (this.shortPlayTag ?: emptyList<String>()),
        "item_cpname" to (this.cpName ?: ""),
        "item_chapters" to (this.episodeCount ?: 0),
        "item_total_length" to ((this.playLength ?: 0) / 60),
        "item_published_year" to (this.publishDate ?: 0),
        "item_create_date" to converter.convert(this.createTime ?: 0L),
        "item_rate" to (this.manualRating ?: "")
    )
    // traceKv is only added when it is non-null, so the key is left out entirely rather than sent
    // as null.
    this.traceKv?.let {
        params["traceKv"] = it
    }
    return params
}
