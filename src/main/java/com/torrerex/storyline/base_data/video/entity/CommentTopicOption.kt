/*
 * Immutable value for one entry in a comment topic's optionList.
 */
package com.torrerex.storyline.base_data.video.entity

/**
 * Only optionDesc, color and percentage are required.
 */
data class CommentTopicOption(
    val optionDesc: String,
    val color: String,
    val percentage: Int,
    val choiceCount: Int = 0,
    val emoji: String? = null,
    val dramaOneIds: List<String>? = null
)
