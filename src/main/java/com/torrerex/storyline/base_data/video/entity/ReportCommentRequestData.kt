/*
 * Request data for reporting a comment; userId is a var, so it can be set after construction.
 */
package com.torrerex.storyline.base_data.video.entity

data class ReportCommentRequestData(
    val episodeId: String?,
    val reviewId: String?,
    var userId: Long?,
    val reasons: String,
)
