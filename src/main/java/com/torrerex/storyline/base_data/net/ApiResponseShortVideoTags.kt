/*
 * Carries the tag and filter option lists from a tag response; every list may be null, and
 * episodeCounts defaults to null when omitted.
 */
package com.torrerex.storyline.base_data.net

data class ApiResponseShortVideoTags(
    val code: Int,
    val msg: String,
    val tags: List<String>?,
    val audiences: List<String>?,
    val defaultTags: List<String>?,
    val orders: List<String>?,
    val shortPlayTypes: List<String>?,
    val ages: List<String>?,
    val episodeCounts: List<String>? = null
)
