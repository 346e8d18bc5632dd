package com.torrerex.storyline.base_data.main.entity

//主界面菜单切换，点击事件传递数据
data class TabReqData(
    val tab:String,
    val page:Int?=null,//当前页
    val pageSize:Int?=null,//每页条数
    val userId:String?=null,//用户userId
    val deviceId:String?=null,//设备id
    val refreshCount:Int?=null//用户刷新序列
)
