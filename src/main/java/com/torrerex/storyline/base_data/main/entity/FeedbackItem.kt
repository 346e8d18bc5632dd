/*
 * Holds a nullable title and a nullable list of content strings.
 */
package com.torrerex.storyline.base_data.main.entity

data class FeedbackItem (
    val title: String?,
    val content: List<String>?
)
