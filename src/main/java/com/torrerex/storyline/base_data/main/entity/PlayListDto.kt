/*
 * All three fields default to null, so any may be omitted.
 */
package com.torrerex.storyline.base_data.main.entity

data class PlayListDto(
    val index: Int?=null,
    val vertPoster: String?=null,
    val h5Url: String?=null,
)
