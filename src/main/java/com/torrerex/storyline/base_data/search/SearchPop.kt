package com.torrerex.storyline.base_data.search

/**
 * 搜索弹窗数据
 *  @param popupType 弹窗类型
 *  @param query  搜索词
 *  @param dramaNames 剧名
 *  @param relatedActors 相关明星
 *  @param desc 描述
 */
data class SearchPop(
    val popupType: Int?,
    val query: String?,  // 搜索词
    val dramaNames: List<String>?, //剧名
    val relatedActors: List<String>?,// 相关明星
    val desc: String?,
)
