/*
 * Models one playable episode together with details of its whole drama, and turns it into a flat
 * tracking map. Some counters and flags can be reassigned after construction. The constructor
 * fields make up data-class equality. The exposure and retry flags in the body are kept per
 * instance, outside that equality. toTrackParams reads the nullable fields with defaults so that
 * every map value is non-null.
 */
package com.torrerex.storyline.base_data.video.entity

import com.torrerex.storyline.base_data.main.entity.ActorInfo

data class ShortVideoEpisodeVOEntity(
    val episodeOneId: String,//视频唯一id
    val mediaId: Int,
    val title: String,
    val playOrder: Int,
    var videoClarityList: List<VideoClarity>,
    var video264ClarityList: List<VideoClarity>?,
    var width: Int?,//	视频宽度
    var height: Int?,//视频高
    val description: String?,

    val playLength: Int,
    var collectionCount: Int,
    var commentCount: Int,
    var shareCount: Int?,

    val supportCount: Int,//点赞数量

    val h5ShareUrl: String,
    val h5ShareText: String?,

    val shortPlayTag: List<String>?,//标签
    val licenseRecord: String?,//资质备案信息
    var collect: Boolean?,//是否收藏
    val playText: String?,//播放文案
    val oneId: String?,//整剧唯一id
    val vertPoster: String?,//整剧垂直海报
    val totalEpisodeCount: Int?,//	整剧总集数
    val playLengthAll: Int?,//	整剧总播放时长

    val cpName: String?,//	cp名称
    val publishDate: Int?,//	发布时间
    val createTime: Long?,
    val manualRating: String?,
    val vertPosterBgColor: String?,

    val actorItems: List<ActorInfo>? = null,

    var vtoken:String? = null, //短剧播放token
    var payStatus: Int = 0,    //剧集对应的支付状态
    var showPayTip:Boolean = false, //是否展示付费提示
    val freeUnlock: Boolean = true, //是否可免费解锁

    var shortPlayType: Int? = 0,    //1紧凑连续样式2普通样式
    var hotComment: HotComment? = null, //推荐热评，服务端没有时返回null
    var aigc:Int? = 0,                // AI 短剧视频标记，1表示是
    var allowInsert:Boolean? = null, //是否允许插帧
    val cpId: Long? = null, //媒资提供程商id
    val cpLogo: String? = null, //媒资提供程商logo
    var followed: Boolean? = null, //是否关注媒资提供程商
    val seriesDramaId: String? = null, //合辑唯一id
    val isRecommendSeriesDrama: Boolean = false, //是否推荐合辑
    val recommendSeriesDramaExp: Boolean = false, //合辑实验组 ｜ true:实验组 false:对照组
){
    // Body properties like this one are not part of equals, hashCode or copy, so a copied entity
    // starts with all of these flags false again.
    var isExposed: Boolean = false//曝光避免多次上报

    var isFullScreenButtonExpose = false

    var isSeriesImgExposed = false

    var isRelatedHotDramaExpose = false

    // Retry flags, one per kind as named, start false and are changed only from outside this
    // class; each instance keeps its own set.
    var retry403doing: Boolean = false
    var retryFrame: Boolean = false
    var retryDnsError: Boolean = false
    var retryCacheError: Boolean = false
    var retryTimeoutError: Boolean = false
    var retryCodecError: Boolean = false
}

/**
 * Missing values become an empty string, an empty list or zero, so the map holds no nulls.
 * item_total_length uses integer division, so playLengthAll 125 gives 2 and 59 gives 0. The date
 * goes through the package-level converter that ShortVideoVO.toTrackParams also uses.
 */
fun ShortVideoEpisodeVOEntity.toTrackParams(): Map<String, Any> =
    mapOf(
        "item_docid" to (oneId ?: ""),
        "item_title" to title,
        "item_tag" to (shortPlayTag ?: emptyList()),
        "item_cpname" to (cpName ?: ""),
        "item_chapters" to (totalEpisodeCount ?: 0),
        "item_total_length" to ((playLengthAll ?: 0) / 60),
        "item_published_year" to (publishDate ?: 0),
        "item_create_date" to converter.convert(createTime ?: 0L),
        "item_rate" to (manualRating ?: ""),
    )
