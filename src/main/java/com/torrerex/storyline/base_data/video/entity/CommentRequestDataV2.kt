/*
 * Holds comment query parameters for one page; beforeId, afterId and anchorId default to null, so
 * callers may omit them.
 */
package com.torrerex.storyline.base_data.video.entity

data class CommentRequestDataV2(
    val oneId: String,
    val episodeId: String,
    val userId: Long,
    val pageSize: Int,
    val beforeId: String? = null,
    val afterId: String? = null,
    val anchorId: String? = null
)
