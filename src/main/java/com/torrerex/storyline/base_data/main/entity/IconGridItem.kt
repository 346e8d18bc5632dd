package com.torrerex.storyline.base_data.main.entity

/**
 * 宫格入口 ICON 数据
 */
data class IconGridItem(
    val title: String,
    val linkUrl: String,
    val picUrl: String,
    val dottingParam: String
)
