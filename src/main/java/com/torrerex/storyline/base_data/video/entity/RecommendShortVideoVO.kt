package com.torrerex.storyline.base_data.video.entity

/**
 * 推荐短剧VO
 */
data class RecommendShortVideoVO(
    val id: Long = 0,
    val oneId: String,
    val title: String?,
    val vertPoster: String?,
    val tagList: List<String>?,
    val actors: List<String>?,
    val cpName: String?,
    val episodeCount: Int?,
    val totalLength: Int?,
    val publishedYear: Int?,
    val createDate: String?,
    val xiaomiGrade: String?,
    val shortPlayRankInfo: RankInfoEntity?,
    val upperLeftCornerLabel: String?,
    val cornerBadgeUrl: String?, // 角标Url
    val traceKv: String?,
    val recRecallKey: String?,
    val recommendEpisodeNumber: Int?,
)
