/*
 * Describes one ranking: its type, title, description, and banner font color, image and video.
 */
package com.torrerex.storyline.base_data.main.entity

data class RankIndex(
    val rankType: Int = 0,
    val rankTitle: String = "",
    val rankDesc: String = "",
    val rankBannerFontColor: String = "",
    val rankBannerImageUrl: String = "",
    val rankBannerVideoUrl: String = "",
)
