package com.torrerex.storyline.base_data.main.entity

/**
 * Actor profile; every field but isFans may be null, totalFans defaults to 0 and rolePlayingName
 * to null.
 */
data class ActorInfo(
    // 演员ID
    val actorId: Long?,
    // 姓名
    val name: String?,
    // 头像url
    val avatarUrl: String?,
    // 个人简介
    val briefIntroduction: String?,
    // 性别
    val gender: Int?,
    // 饰演角色名称
    val rolePlayingName: String? = null,
    val totalFans: Int? = 0,
    var isFans: Boolean = false
)
