/*
 * Immutable value describing one comment topic and its options.
 */
package com.torrerex.storyline.base_data.video.entity

/**
 * Callers must supply the first four fields; the rest default to null or emptyList.
 */
data class CommentTopicInfo(
    val topicId: Int,
    val topicName: String,
    val position: Int,
    val choiceCount: Int,
    val choice: Int? = null,
    val optionList: List<CommentTopicOption> = emptyList(),
    val participantCount: Int? = null,
    val oneId: String? = null,
    val episodeId: String? = null,
    val playOrder: Int? = null
)
