/*
 * Pairs a key with separate video and audio URLs and optional headers.
 */
package com.torrerex.storyline.biz_video.player.impl.media3.cacherules

data class Media(
    val key:String,
    val videoUrl: String,
    val audioUrl: String,
    val headers: Map<String, String> = emptyMap()
)
