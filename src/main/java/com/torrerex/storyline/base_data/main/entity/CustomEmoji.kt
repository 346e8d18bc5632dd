/*
 * Immutable value holding an emoji's numeric id, content text, link and integer status code.
 */
package com.torrerex.storyline.base_data.main.entity

data class CustomEmoji(
    val id: Int,
    val content: String,
    val link: String,
    val status: Int
)
