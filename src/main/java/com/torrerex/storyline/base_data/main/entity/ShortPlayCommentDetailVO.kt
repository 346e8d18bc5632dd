/*
 * Holds the data for one short play's rating detail: its titles, posters, actors, tags, rank info,
 * counts, scores, share texts and the recommended episode's playback and share fields. Only oneId
 * is required and non-null; the search and color extras default to null, while criticsScore and
 * weiguanScore default to 0. Collect, commentCount, weiguanScore and the recommended-episode
 * fields are var, so they can be reassigned after construction, while the other fields are fixed.
 */
package com.torrerex.storyline.base_data.main.entity

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import com.torrerex.storyline.base_data.video.entity.RankInfoEntity
import com.torrerex.storyline.base_data.video.entity.VideoClarity

/**
 * 评分详情的内容
 */
data class ShortPlayCommentDetailVO(

    val id: Long?,
    val title: String?,
    val aliases: String?,
    val oneId: String,
    val shortPlayTag: List<String>?,//["华丽"],
    val actors: List<String>?,
    val viewCount: Int?,
    val score: Int?,
    val description: String?,//简介
    val horzPoster: String?, //横版封面图
    val vertPoster: String?, //竖版封面图
    val firstFrame: String?, //首帧图
    val category: String?, //分类标签

    val shortPlayRankInfo: RankInfoEntity?,//奖牌值


    val episodeCount: Int?,
    val upperLeftCornerLabel: String?,
    val cornerBadgeUrl: String?,
    val playLength: Int?,//集时长 秒
    val isExcl: Int?,//是否独播 1-是 0-否

    //是否收藏
    var collect: Boolean?,

    val channelName: String?,
    val manualRating: String?,
    val cpName: String?,
    val publishDate: Int?,
    val playText: String?,
    val collectionCount: Int?,

    var commentCount: Int?,
    val supportCount: Int?,
    val width: Int?,
    val height: Int?,
    //推荐的集的标题
    var recommendEpisodeTitle: String?,

    //推荐的集的选清晰度
    var videoClarityList: List<VideoClarity>?,
    //推荐的集的集数
    var recommendEpisodeNumber: Int?,
    //推荐集的Id
    var recommendEpisodeId: String?,
    //推荐的集的播放时长 秒
    var recommendEpisodePlayLength: Int?,
    //推荐的集的试看的h5分享的链接
    var recommendEpisodeShareH5Url: String?,
    //分享的时候的文案
    var recommendEpisodeShareText: String?,

    val licenseRecord: String?,

    val createTime: Long?,
    val latestUpdateTime: Long?,
    val source: Int?,//来源

    val highLightTerms: String? = null,
    val recRecallKey: String? = null,
    val traceKv: String? = null,
    val vertPosterBgColor: String? = null, //竖版封面图背景色值
    val actorItems: List<ActorInfo>? = null,

    val wordType: String?=null,//搜索子关键词的类型
    val word: String? = null,//搜索的子关键词
    val vertPosterBtnColor: String?=null, //竖版封面图按钮背景色
    val criticsScore: Int? = 0,

    var weiguanScore: Int? = 0,//围观评分
    val appraisalShareLink: String?,
    val appraisalShareText: String?,
    val appraisalBgColor: String?,
    val seriesDramaId: String? = null//短剧的系列ID
){
    // Declared in the class body rather than the constructor, so equals, hashCode, toString and
    // copy ignore it, and a copy gets a fresh state at 0. It always starts at 0, not at
    // weiguanScore, so the two stay apart unless code sets it. Compose reads of it recompose on
    // change.
    var weiguanScoreState: MutableIntState = mutableIntStateOf(0)
}
