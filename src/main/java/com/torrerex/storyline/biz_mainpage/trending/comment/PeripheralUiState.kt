package com.torrerex.storyline.biz_mainpage.trending.comment

/** UI data of one topic in the comment area's top label row (label and its content). */
data class PeripheralUiState(
    val topicLabel: String = "",
    val topicContent: String = "",
)
