/*
 * Describes one history entry: the item's IDs, title, posters, episode counts, dates, rating and
 * tags.
 */
package com.torrerex.storyline.base_data.main.entity

/**
 * Every property is nullable, so each read needs a null check or a default.
 */
data class HistoryRespDataItem(
    val id : Long?,
    val oneId:String?,
    val title:String?,
    val horzPoster:String?,
    val vertPoster:String?,
    val maxPlayOrder:Int?,
    val episodeCount:Int?,
    val createTime:Long?,
    val cpName:String?,
    val publishedYear:Int?,
    val totalLength: Int?,
    val dramaUploadDate: String?,
    val xiaomiGrade:String?,
    val tags: String?,
    val isOnline: Int?
)
