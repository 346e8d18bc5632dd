/*
 * Carries one danmaku entry and mirrors its like flag and like count, plus a deletion flag, in
 * Compose state that the UI can observe.
 */
package com.torrerex.storyline.base_data.video.entity

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

data class DanmakuItem(
    val reviewId: String = "",
    val content: String,
    val episodeOneId: String,
    val time: Long = 0,
    var likeCount: Int = 0,
    var liked: Boolean = false,
    var ownComment: Boolean = false,
    var mergeCount: Int = 0
) {
    /**
     * Both states are seeded once at construction, so later writes to liked or likeCount do not
     * reach them.
     */
    var isLikeState: MutableState<Boolean> = mutableStateOf(liked)
    var isLikesState: MutableIntState = mutableIntStateOf(likeCount)

    var isDeletedState = mutableStateOf(false)
}
