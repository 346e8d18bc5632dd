/*
 * Holds one ranked group of short videos, with its type, code, description, icon and optional
 * background.
 */
package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

data class HomePageRank(
    val rankType: String?,
    val list: List<ShortVideoVO>? = null,
    val rankTypeCode: Int?,
    val description: String?,
    val icon: String?,
    val background: String? = null
)
