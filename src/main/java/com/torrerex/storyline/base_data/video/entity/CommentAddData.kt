/*
 * Two non-null fields, so both must be present to build one.
 */
package com.torrerex.storyline.base_data.video.entity

data class CommentAddData(
    /**
     * 评论Id
     */
    val commentId: String,
    /**
     * 是否完成今日签到日历
     */
    val isFinishTodaySingIn: Boolean,
)
