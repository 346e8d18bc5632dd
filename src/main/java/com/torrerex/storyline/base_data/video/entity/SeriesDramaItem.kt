/*
 * Carries one drama entry of a series as plain nullable data; being a data class, equality,
 * hashCode and copy cover every listed field.
 */
package com.torrerex.storyline.base_data.video.entity

data class SeriesDramaItem(
    val title: String?,
    val aliases: String?,
    val oneId: String?,
    val id: Long?,
    val seriesDramaId: Long?,
    val shortPlayTag: List<String>?,
    val description: String?,
    val category: String?,
    val vertPoster: String?,
    val cornerBadgeUrl: String?,
    val collectCount: Int?,
    val seriesNum: Int?,
    val collect: Boolean?,
    val rankTag: List<String>?,
)
