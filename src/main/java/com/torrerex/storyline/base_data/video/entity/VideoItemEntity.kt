/*
 * Defines the Room entity stored in the video_item table, one row per video, keyed by dbId rather
 * than by oneId.
 */
package com.torrerex.storyline.base_data.video.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torrerex.storyline.base_data.main.entity.ActorInfo

@Entity(
    tableName = "video_item"
)
/**
 * Only dbId, oneId, createTime and dataType are non-null; every other column may be stored as
 * null.
 */
data class VideoItemEntity(
    @PrimaryKey val dbId: String,
    val oneId: String,
    val title: String?,
    val description: String?,
    val poster: String?,
    val shortPlayTag: List<String>?,
    val actors: List<String>?,
    val actorItems: List<ActorInfo>?,
    val number: Int?,
    val episodeCount: Int?,
    val playLength: Int?,
    val createTime: Long,
    val cpName: String?,
    val publishDate: Int?,
    val dramaCreateTime: Long?,
    val manualRating: String?,
    val shortPlayType: Int?,
    val dataType: String
)
