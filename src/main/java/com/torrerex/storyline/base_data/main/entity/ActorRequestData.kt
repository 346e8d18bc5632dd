package com.torrerex.storyline.base_data.main.entity

/**
 * Query parameters for actor requests; every field defaults to null, so callers set only the ones
 * they need.
 */
data class ActorRequestData(
    // 用户ID
    val userId: Long? = null,
    // 演员ID
    val actorId: Long? = null,
    // 是否关注
    val follow: Boolean? = null,
    // 分页页码
    val page: Int? = null,
    // 页面数量
    val pageSize: Int? = null,
    // 剧集排列规则
    val sort: Int? = null
)
