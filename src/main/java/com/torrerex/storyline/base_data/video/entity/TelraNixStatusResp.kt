/*
 * Holds a vote status where both fields default, so an empty reply means not voted with no type.
 */
package com.torrerex.storyline.base_data.video.entity

data class TelraNixStatusResp(
    val voted: Boolean = false,
    val voteType: Int? = null
)
