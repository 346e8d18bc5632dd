/*
 * Holds one short-play item's fields as received, plus two pieces of client-only state: a trace id
 * created on first read and a Compose int state for a score. toTrackParams flattens selected
 * fields into a string-keyed map for tracking, filling nulls with defaults.
 */
package com.torrerex.storyline.base_data.main.entity

import android.text.TextUtils
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import com.torrerex.storyline.base_data.video.entity.RankInfoEntity
import com.torrerex.storyline.base_data.video.entity.VideoClarity
import com.torrerex.storyline.base_data.video.entity.converter
import java.util.UUID

/**
 * Generated equals, hashCode and copy use only constructor properties, so traceIdValue and
 * weiguanScoreState are ignored; a copy starts with no trace id and gets its own on first read.
 */
data class BannerVO(
    val id: Long?,
    val title: String?,
    val aliases: String?,
    val oneId: String,
    val shortPlayTag: List<String>?,
    val actors: List<String>?,
    val viewCount: Int?,
    val description: String?,
    val horzPoster: String?,
    val vertPoster: String?,
    val vertBackPoster: String?,
    val vertMidPoster: String?,
    val vertFrontPoster: String?,
    val firstFrame: String?,
    val category: String?,
    val shortPlayRankInfo: RankInfoEntity?,
    val episodeCount: Int?,
    val upperLeftCornerLabel: String?,
    val cornerBadgeUrl: String?,
    val playLength: Int?,
    val isExcl: Int?,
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
    var recommendEpisodeTitle: String?,
    var videoClarityList: List<VideoClarity>?,
    var recommendEpisodeNumber: Int?,
    var recommendEpisodeId: String?,
    var recommendEpisodePlayLength: Int?,
    var recommendEpisodeShareH5Url: String?,
    var recommendEpisodeShareText: String?,
    val licenseRecord: String?,
    val createTime: Long?,
    val latestUpdateTime: Long?,
    val source: Int?,
    val highLightTerms: String? = null,
    val recRecallKey: String? = null,
    val traceKv: String? = null,
    val vertPosterBgColor: String? = null,
    val actorItems: List<ActorInfo>? = null,
    val wordType: String? = null,
    val word: String? = null,
    val vertPosterBtnColor: String? = null,
    val criticsScore: Int? = 0,
    var weiguanScore: Int? = 0,
    val bgColor:String?,
    val btnBgColor:String?,
    val videoUrl:String?,

    val homeCoverAttractUp:String?,
    val homeCoverAttractDown:String?,
    val recommendation:String?,
    /*视频热度*/
    val hotScore:Int?,
    val titleTrackFlag:Int? = 1,

    val bannerType:Int? = null,
    val linkURL:String? = null,

    val isLoopPlayback: Boolean = false, // 是否支持视频循环播放
    val thumbnailUrl: String? = null, // 剧集的缩略图地址

    val isAutoNavigation: Int? = 0,

) {

    // Stays null until traceId is first read; it is not a constructor property.
    private var traceIdValue: String? = null

    val traceId: String?
        get() {
            // isEmpty treats null and "" alike, so only the first read creates a UUID and later
            // reads on the same instance return that same value.
            if (TextUtils.isEmpty(traceIdValue)) {
                traceIdValue = UUID.randomUUID().toString()
            }
            return traceIdValue // 返回唯一值
        }

    /**分值的 Compose 状态，初始为 0*/
    @Transient
    var weiguanScoreState: MutableIntState = mutableIntStateOf(0)

}

/**
 * item_total_length uses integer division: playLength 125 gives 2, 59 gives 0, and null gives 0.
 */
fun BannerVO.toTrackParams(): Map<String, Any?> {
    // A null createTime is passed to converter as 0L, so the key is present even when the time is
    // unknown.
    val params = mutableMapOf<String, Any?>(
        "item_docid" to this.oneId,
        "item_title" to this.title,
        "item_tag" to (this.shortPlayTag ?: emptyList<String>()),
        "item_cpname" to (this.cpName ?: ""),
        "item_chapters" to (this.episodeCount ?: 0),
        "item_total_length" to ((this.playLength ?: 0) / 60),
        "item_published_year" to (this.publishDate ?: 0),
        "item_create_date" to converter.convert(this.createTime ?: 0L),
        "item_rate" to (this.manualRating ?: "")
    )
    // traceKv is added only when non-null; an empty string is still added.
    this.traceKv?.let {
        params["traceKv"] = it
    }
    // The mutable map is returned as a read-only Map, so callers see all keys built above.
    return params
}
