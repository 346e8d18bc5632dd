package com.torrerex.storyline.base_data.account.entity

/**

修改头像

 */
data class ReqAvatar(//获取更新用户信息 参数
    val deviceId: String,

    )
