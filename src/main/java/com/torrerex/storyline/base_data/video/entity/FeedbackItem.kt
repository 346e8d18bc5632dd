/*
 * Holds one feedbackType and feedbackContent pair, used in FeedbackData's nullable batchFeedback
 * list.
 */
package com.torrerex.storyline.base_data.video.entity

data class FeedbackItem(
    val feedbackType: String?,
    val feedbackContent: String?
)
