/*
 * Request payload pairing one user with a feedback vote on one item.
 */
package com.torrerex.storyline.base_data.video.entity

data class AppraisalRequestData(
    /**
     * 剧ID
     */
    val oneId: String,
    /**
     * 用户ID
     */
    val userId: Long,
    /**
     * 反馈类型
     */
    val vote: Int
)
