/*
 * Holds one short video's detail data as a plain value: its episode list, title, poster, cast,
 * tags and topic, plus the viewer's collect, pay and follow state.
 */
package com.torrerex.storyline.base_data.video.entity

import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.main.entity.TopicInfo

/**
 * Only isCollect, payStatus and followed are var, so only those can change on an existing
 * instance. Every field after hasAppraisal has a default, so callers may leave those out when
 * constructing.
 */
data class VideoDetailResult(
    val list:List<ShortVideoEpisodeVOEntity>?,
    var isCollect:Boolean,
    val playText:String,
    val shortVideoId:String?,
    val oneId:String,
    val title:String,
    val shortPlayTag:List<String>?,
    val actors:List<String>?,
    val description:String?,
    val vertPoster:String,
    val totalEpisodeCount:Int,
    val vertPosterBgColor:String?,
    val actorItems:List<ActorInfo>?,
    val traceKv:String ?,
    val recRecallKey :String?,
    var payStatus: Int,
    val hasAppraisal:Boolean,
    val aigc: Int? = 0,
    val cpId: Long?=null,
    val cpLogo: String?=null,
    var followed: Boolean?=null,

    val topicInfo: TopicInfo? = null,

    val seriesDramaId: String? = null,
    // 是否推荐系列位小剧
    val isRecommendSeriesDrama: Boolean = false,
    // 是否推荐系列位小剧x实验版本
    val recommendSeriesDramaExp: Boolean = false,
)
