/*
 * Carries the reply to a play detail request: a status code and message, an optional generic
 * payload, and flat fields that describe one short play, such as its title, poster, episode count,
 * actors, tags and pay and follow state; it holds data only, with no logic.
 */
package com.torrerex.storyline.base_data.net

import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.main.entity.TopicInfo

/**
 * Only the last seven fields have defaults, so a caller may leave them out; two of them default to
 * false and the rest to null. The field data stays nullable whatever T is.
 */
data class  ApiResponsePlayDetail<T>(
    val code: Int,
    val msg: String,
    val data: T?,
    val collect: Boolean,
    val shortVideoId: String?,
    val playText: String,
    val oneId: String,
    val title: String,
    val description: String,
    val shortPlayTag: List<String>?,
    val actors: List<String>?,
    val vertPoster: String,
    val totalEpisodeCount: Int,
    val licenseRecord: String?,
    val h5ShareText: String?,
    val playLength: Int?,
    val cpName: String?,
    val publishDate: Int?,
    val createTime: Long?,
    val manualRating: String?,
    val vertPosterBgColor: String?,
    val actorItems: List<ActorInfo>?,
    val traceKv: String?,
    val recRecallKey: String?,
    val payStatus: Int?,
    val shortPlayType: Int?,
    val hasAppraisal: Boolean,
    val aigc: Int?,
    val cpId:Long? = null,
    val cpLogo:String? = null,
    val followed:Boolean? = null,
    val topicInfo: TopicInfo? = null,
    val seriesDramaId: String? = null,
    val isRecommendSeriesDrama:Boolean? = false,
    val recommendSeriesDramaExp:Boolean? = false
)
