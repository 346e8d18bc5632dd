/*
 * Wraps a nullable list of RecommendShortVideoVO named dramas, so readers must handle null apart
 * from an empty list.
 */
package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO

data class BrandDramasRespData(
    val dramas: List<RecommendShortVideoVO>?,
)
