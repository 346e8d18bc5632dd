package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO

/**
 *  品牌详情
 */
data class BrandDetailInfo(
    val cpId: Long?,
    val cpName: String?,
    val logo: String?,
    val dramaCount: Int?,
    val fanCount: Int?,
    val followed: Boolean?,
    val hasMore: Boolean?,
    val dramas: List<RecommendShortVideoVO>?
)
