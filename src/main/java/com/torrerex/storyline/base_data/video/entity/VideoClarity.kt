/*
 * Pairs a quality name for a video with its URL.
 */
package com.torrerex.storyline.base_data.video.entity

data class VideoClarity(
    val name: String,
    val url: String
)
