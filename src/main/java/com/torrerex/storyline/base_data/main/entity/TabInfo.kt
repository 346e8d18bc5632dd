package com.torrerex.storyline.base_data.main.entity

//菜单配置
data class TabInfo(
    val title:String,
    val tabId:String
)
