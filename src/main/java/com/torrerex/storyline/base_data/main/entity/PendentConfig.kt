/*
 * Every field has a default, so PendentConfig() with no arguments yields a complete configuration.
 */
package com.torrerex.storyline.base_data.main.entity

data class PendentConfig(
    val imageUrl: String = "",
    val foldImageUrl: String = "",
    val jumpUrl: String = "",
    val isInAppOpen: Boolean = true,
    val canMove: Boolean = true, // 能否移动
    val canClose: Boolean = true, // 能否收起
    val initPosition: Float = 0.7f, // 初始位置，百分比位置
    val showTabs: String = "home,recommend,drama,mine,detail" // 要显示的页面
)
