/*
 * Carries one drama's display, ranking, share and playback details, and every property is
 * nullable, so callers must handle each value being absent.
 */
package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.VideoClarity

/**
 * Only videoClarityList, video264ClarityList and shortPlayType are var, so they can be reassigned
 * after construction, and both clarity lists can also be changed in place.
 */
data class RespDramaInfo(
    val oneId: String?,
    val title: String?,
    val rankCode: String?,
    val rankName: String?,
    val rankLocation: String?,
    val contentTags: List<String>?,
    val subjectTags: List<String>?,
    val description: String?,
    val followCount: Int?,
    val commentCount: Int?,
    val playText: String?,
    val h5Url: String?,
    val h5EncryptUrl: String?,
    val progress: Int?,
    val episodeCount: Int?,
    val playLength: Int?,
    val vertPoster: String?,
    val shareUrl: String?,
    val shareText: String?,
    var videoClarityList: MutableList<VideoClarity>?,
    var video264ClarityList: MutableList<VideoClarity>?,
    var shortPlayType: Int?,
)
