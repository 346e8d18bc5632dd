/*
 * Describes one pop-up question with its options, placement and timing.
 */
package com.torrerex.storyline.base_data.main.entity

/**
 * Every field defaults to null, so TopicInfo() is valid and readers must null-check.
 */
data class TopicInfo(
    val topicId: Long?=null,//弹题id
    val topicName: String?=null,//弹题标题
    val participantCount: Int?=null,//参与人数
    val position: Int?=null,//弹题出现位置
    val oneId: String?=null,
    val episodeId: String?=null,
    val optionList: List<TopicOption>?=null,
    val playOrder: Int?=null,
    val choice: Int?=null,
    val choiceCount: Int?=null,
    val showTime:Long?=null,
    val showDuration: Long?=null
)
