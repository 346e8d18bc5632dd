package com.torrerex.storyline.base_data.video.entity

/**
 *投票接口请求字段
 */
data class TopicVoteRequestData (
    /**
     * userId
     */
    val userId: String,
    /**
     * 作品ID
     * */
    val oneId: String,
    /**
     * episodeId
     */
    val episodeId: String,
    /**
     * 话题ID
     * */
    val topicId: Int,
    /**
     * 投票结果
     * 0不喜欢
     * 1喜欢
     */
    val choice: Int
)
