package com.torrerex.storyline.base_data.main.entity

/**
 * 首页推荐列表（推荐 / 真人剧 / 漫剧）分类常量与映射。
 */
object ImmersiveCategory {

    /** 推荐分类。 */
    const val RECOMMEND = 0

    /** 真人剧分类。 */
    const val LIVE_ACTION = 1

    /** 漫剧分类。 */
    const val ANIME = 2

    /**
     * 首页切换按钮的展示顺序：真人剧 -> 推荐 -> 漫剧。
     */
    val ORDERED = listOf(LIVE_ACTION, RECOMMEND, ANIME)

    /** 默认选中推荐页并居中显示。 */
    val DEFAULT_INDEX = ORDERED.indexOf(RECOMMEND)

    /** 首页切换按钮中展示的分类名称。 */
    fun title(category: Int): String = when (category) {
        LIVE_ACTION -> "真人剧"
        ANIME -> "漫剧"
        else -> "推荐"
    }

    /** 分类对应的 type，推荐为 null。 */
    fun categoryType(category: Int): Int? = when (category) {
        // The type values are offset from the category constants: LIVE_ACTION 1 maps to 0 and
        // ANIME 2 maps to 1. Any other value returns null, the same as RECOMMEND.
        LIVE_ACTION -> 0
        ANIME -> 1
        else -> null
    }
}
