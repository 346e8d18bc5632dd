/*
 * Holds nested ShortVideoVO row lists, a top list, one second-left item, totalPages and expId;
 * every field is nullable.
 */
package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

class RecommendRespData(
    val firstSection: List<List<ShortVideoVO>>?,
    val topShortPlay: List<ShortVideoVO>?,
    val secondLeft: ShortVideoVO?,
    val secondSection: List<List<ShortVideoVO>>?,
    val totalPages: Int?,
    val expId: String?,
)
