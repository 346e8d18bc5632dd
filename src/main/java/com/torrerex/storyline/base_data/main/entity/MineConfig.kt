/*
 * Immutable holder for three URL strings, each defaulting to empty.
 */
package com.torrerex.storyline.base_data.main.entity

data class MineConfig(
    val imageUrl: String = "",
    val jumpUrl: String = "",
    val easterEggImageUrl: String = ""
)
