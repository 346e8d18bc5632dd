/*
 * Models a short drama as delivered for lists and feeds, and converts it to a tracking map.
 * Constructor values form data-class equality and copy. Body properties such as the exposure,
 * retry and pay-tip flags and traceId live outside them, per instance. traceId is filled lazily on
 * first read and then stays fixed for that instance. toTrackParams builds the same keys as the
 * episode entity's version and adds traceKv only when it is present.
 */
package com.torrerex.storyline.base_data.video.entity

import android.text.TextUtils
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import java.util.UUID

data class ShortVideoVO constructor(
    val id: Long?,                      //短剧id
    val title: String?,             //短剧名称
    val aliases: String?,           //短剧别名
    val oneId: String, //全局唯一id
    val shortPlayTag: List<String>?,  //类型
    val actors: List<String>?,           //演员
    val viewCount: Int?,            //流行值
    val score: Int? = null,          //短剧评分，int类型，取值1-10
    val description: String?,          //简介
    val horzPoster: String?,        //横版海报
    val vertPoster: String?,          //竖版海报
    val firstFrame: String?,           //首帧图
    val category: String?,           //国家/地区
    val shortPlayRankInfo: RankInfoEntity?,     //播放榜下发排名信息
    val episodeCount: Int?,                        //当前剧集数 只取当前集数
    var episodeContentHint: String? = null,      //短剧热点内容
    val upperLeftCornerLabel: String?,    //角标文案
    val cornerBadgeUrl: String?,     //左上角角标url
    val cornerBadgeDesc: String? = null,          //左上角角标desc
    val playLength: Int?,           //时长
    val isExcl: Int?,           //是否独播，0:非独播，1:独播
    var collect: Boolean?,         //是否追剧
    val channelName: String?,                  //渠道名称
    val manualRating: String?,          //分级编码 18new(新的18)、18(老的18)、ACT(限)
    val cpName: String?,                    //供应商名称
    val publishDate: Int?,             //上映时间
    val playText: String?,                   //短剧等集控制区配置文案(下架、暂无资源等)
    val collectionCount: Int?,       //登录查看播放页收藏数
    var shareCount: Int?,       //登录查看播放页分享数
    var commentCount: Int?,       //登录查看播放页评论数
    val supportCount: Int?,       //登录查看播放页点赞数
    var width: Int?,            //视频文件分辨率width
    var height: Int?,            //视频文件分辨率height
    var recommendEpisodeTitle: String?,        //分享标题
    var videoClarityList: List<VideoClarity>?,//码率列表
    var video264ClarityList: List<VideoClarity>?,//码率列表
    var recommendEpisodeNumber: Int?,          //集数
    var recommendStartTime: Int? = 0, //本次计划观看时间，热点视频，热点视频跳到指定时间播放
    var recommendEpisodeId: String?,           //集id
    var recommendEpisodePlayLength: Int?,           //时长
    var recommendEpisodeShareH5Url: String?,   //分享链接
    var recommendEpisodeShareText: String?,         //分享描述
    val licenseRecord: String?,         //备案号
    val createTime: Long?,
    val latestUpdateTime: Long?,
    val source: Int?, //1为普通推荐列表推荐（默认），2为热点搜索词接口，3为热点词片库推荐，4为播放历史，5为搜索历史，6收藏，7外部分享
    val highLightTerms: String? = null,
    val recRecallKey: String? = null,
    val traceKv: String? = null,
    val vertPosterBgColor: String? = null,
    val actorItems: List<ActorInfo>? = null,
    val wordType: String? = null,
    val word: String? = null,
    val vertPosterBtnColor: String? = null,
    val criticsScore: Int? = 0,     //热度值
    val weiguanScore: Int? = 0,     //推荐度
    val payEpisodeRange: String? = null,
    var payStatus: Int? = 0, //该剧是否可以按剧购买，0：不可以；1：可以。默认0
    var shortPlayType: Int? = 0, //vip短剧标识, 1-非vip, 2-vip；3-未购买; 4-无需购买
    var hotComment: HotComment? = null,
    val cardType: Int? = 0, //1:短剧卡片，2:文字描述卡片
    val bulletComments: List<CommentEntity>?,
    val appraisalGeneratePicUrl: String? = null, //文案生成分享图url
    var aigc: Int? = 0, //是否是AI解说短剧  1-是AI解说  其它-非AI解说短剧
    var contentCategory: Int? = null, //当前短剧所在混推页签
    var videoCoverUrl: String? = null, //当前短剧封面视频地址
    var picCoverId: String? = null, //快点上报-短剧封面id
    var commentPlayOrder: Int? = null, //快点上报-放映序号
    var commentReviewId: String? = null, //快点上报-评论id
    val commentCoverColor: String? = null, //评论cover渐变色
    var allowInsert: Boolean? = null,  //是否开启冷启插入
    val cpId: Long? = null,
    val cpLogo: String? = null,
    var followed: Boolean? = null,
    var isColdStartInsert: Boolean = false,        //是否是冷启插入
    var coldStartInsertEpisode: Int? = null,       //冷启插入是第几集
    val seriesDramaId: String? = null,       //剧集合集Id
    val dramaSlogan: String? = null,                //剧集slogan
)  {
    // These flags are not in equals, hashCode or copy, so two equal objects may differ here, and
    // copy() resets them all to false.
    var isExposed: Boolean = false                 //是否已曝光
    var retryDnsError:Boolean = false
    var retryTimeoutError:Boolean = false
    var retryCodecError:Boolean = false
    var retryCacheError:Boolean = false
    var retryFrame:Boolean =false
    var retry403doing:Boolean = false
    var showPayTips:Boolean = false
    // 首次读取为空时生成随机id
    var traceId:String? = null
        // Only the getter writes the backing field, so outside code can neither set nor clear the
        // id.
        private set
        get() {
            // Both null and the empty string count as unset, and either is replaced with a fresh
            // UUID; later reads return that same value. A copy() is a new object whose traceId
            // starts null, so it receives a different UUID.
            if (TextUtils.isEmpty(field)) {
                field = UUID.randomUUID().toString()
            }
            return field
        }

}

/**
 * One shared converter instance serves both toTrackParams functions in this package.
 */
val converter = TimestampToYmdConverter()

/**
 * Returns a mutable map typed as Map. episodeCount falls back to 0 when null, and playLength 125
 * yields item_total_length 2 by integer division.
 */
fun ShortVideoVO.toTrackParams(): Map<String, Any> {
    // oneId is non-null here, so unlike the episode version it needs no default.
    val map = mutableMapOf<String, Any>(
        "item_docid" to oneId,
        "item_title" to (title ?: ""),
        "item_tag" to (shortPlayTag ?: emptyList()),
        "item_cpname" to (cpName ?: ""),
        "item_chapters" to (episodeCount ?: 0),
        "item_total_length" to ((playLength ?: 0) / 60),
        "item_published_year" to (publishDate ?: 0),
        "item_create_date" to converter.convert(createTime ?: 0L),
        "item_rate" to (manualRating ?: ""),
    )
    // traceKv is added only when it is non-null, so the key is absent rather than empty when there
    // is none.
    traceKv?.let { map["traceKv"] = it }
    return map
}
