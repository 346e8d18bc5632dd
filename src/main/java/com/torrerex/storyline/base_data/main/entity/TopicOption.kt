package com.torrerex.storyline.base_data.main.entity

/** One answer of a danmaku topic vote: its text and how many chose it. */
data class TopicOption(
    val optionDesc: String? = null,
    val choiceCount: Int? = null
)
