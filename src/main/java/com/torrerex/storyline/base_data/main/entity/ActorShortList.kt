/*
 * Pairs a total count with a list of short video items, and either one may be null.
 */
package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO

data class ActorShortList(
    val total: Int?,
    val shortItems: List<RecommendShortVideoVO>?
)
