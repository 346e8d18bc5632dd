/*
 * Groups three optional emoji lists, each null by default, so callers must handle any missing
 * list.
 */
package com.torrerex.storyline.base_data.main.entity

 data class EmojiDtoV2(
    val top: List<CustomEmoji>? = null,
    val last: List<CustomEmoji>? = null,
    val quickAccess: List<CustomEmoji>? = null
)
