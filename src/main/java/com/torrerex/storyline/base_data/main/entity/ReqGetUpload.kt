/*
 * Pairs a Long userId with an emojiMd5 string.
 */
package com.torrerex.storyline.base_data.main.entity

data class ReqGetUpload(
    val userId: Long,
    val emojiMd5: String
)
