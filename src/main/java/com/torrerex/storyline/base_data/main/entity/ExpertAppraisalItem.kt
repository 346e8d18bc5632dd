package com.torrerex.storyline.base_data.main.entity

/**
 * 描述： 短评
 */
data class ExpertAppraisalItem(
    val appraisalId: Long?,
    val appraisalName: String?,
    val appraisalAvatarUrl: String?,
    val appraisalContent: String?,
    val appraisalScore: String?,
    val avatarFrame: String?
)
