/*
 * Immutable tag record; every field is required, none nullable or defaulted.
 */
package com.torrerex.storyline.base_data.main.entity

data class TagEntity(
    val description:String,//剧本文案标签描述
    val score:Int,
    val hashtag:String,
    val iconUrl:String,//标签icon
)
