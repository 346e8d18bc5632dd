package com.torrerex.storyline.base_data.search

/**
 * 弹窗浏览数据
 * @param oaid 设备标识
 * @param userId 用户id
 * @param popupType 弹窗类型
 * @param dramaNames 剧名
 * @param actorNames 演员名
 * @param fallbackInputs 备选输入
 */
data class ViewListData(
    val oaid: String,
    val userId: String,
    val popupType: Int,
    val dramaNames:List<String> = emptyList(),
    val actorNames:List<String> = emptyList(),
    val fallbackInputs:List<String> = emptyList()
)
