/*
 * Response record for one collected drama, with poster, episode, history and listing fields; every
 * field is nullable, so readers such as toTrackParams supply defaults.
 */
package com.torrerex.storyline.base_data.main.entity

/**
 * A plain class rather than a data class, so equality and hashing are by reference.
 */
class CollectRespData(
    val shortDramaId: Long?,
    val shortVideoOneId: String?,
    val createTime: Long?,
    val dramaCreateTime: Long?,
    val episodeId: String?,
    val episodeNumber: Int?,
    val historyEpisodeNumber: Int?,
    val tags: List<String>?,
    val episodeCount: Int?,
    val description: String?,
    val horzPoster: String?,
    val vertPoster: String?,
    val title: String?,
    val manualRating: String?,
    val cpName: String?,
    val publishDate: Int?,
    val playLength: Int?,
    val isOnline: Int?,
)
